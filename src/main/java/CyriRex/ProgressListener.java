package CyriRex;

interface ProgressListener {

  void onProgress(long progress);

  void onStatus(int percentComplete, String message);

  void onProgress(long current, int total);
}
