package CyriRex;

/**	What a log line is about. */
public enum LogLevel
{
	INFO
}
