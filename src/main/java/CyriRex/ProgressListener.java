/*
 * Extends ProgressSink with one callback that receives the progress as a long.
 */
package CyriRex;

interface ProgressListener extends ProgressSink {

  void onProgress(long progress);
}
