package CyriRex;

/**	The code of a log line. */
public enum LogLevel
{
	INFO, FUNCTION_FAILED
}
