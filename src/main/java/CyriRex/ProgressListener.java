package CyriRex;

interface ProgressListener {

  void onProgress(long progress);
}
