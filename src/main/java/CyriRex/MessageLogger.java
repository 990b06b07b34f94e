package CyriRex;

/**	Receives coded log messages. */
interface MessageLogger
{
	/**
	 * Called once per message, with its numeric code and its text.
	 */
	void log(int code, String message);
}
