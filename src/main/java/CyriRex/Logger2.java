package CyriRex;

/**	Receives coded log messages. */
interface Logger2
{
	void log(int code, String message);
}
