package CyriRex;

/**	Progress callbacks from an engine to the object wrapping it. */
interface ProgressSink
{
	void onStatus(int percentComplete, String message);

	void onProgress(long current, int total);
}
