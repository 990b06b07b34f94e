package CyriRex;

import java.util.Properties;

/**
	The owner of an HTTP/3 connection: where to connect, the request's HTTP/1.1 header text, and the
	events the connection reports: 0 a response header (Vector name, value; ":status" first), 1 end of
	the headers, 2 body bytes (byte[]), 3 response complete. Log lines are dropped unless overridden.
*/
public interface ClientSession
{
	Properties getSettings();

	int getConnectTimeout();

	int getIdleTimeout();

	String getServerHost();

	int getServerPort();

	String getHostName();

	int getPortNumber();

	String buildRawRequest(String method, boolean forProxy);

	void notifyEvent(int code, Object data);

	/**	Body bytes of the current response so far. */
	long getBytesReceived();

	void reportError(Exception ex);

	void notifyError(int code, String message);

	/**	The server's certificate (DER); flags[0] says whether it is trusted and may be changed. */
	void notifyHandshake(byte[] certificate, String host, String originCID, String resumedCID, boolean[] flags);

	default int getLogLevel()
	{
		return 0;
	}

	default void log(int level, String message, String product)
	{
	}

	default void logInfo(String message, String product)
	{
	}

	default void logData(String dump, String product)
	{
	}

	default void logMessage(String message)
	{
	}

	default void logEvent(int level, String message)
	{
	}

	default void notifyInfo(int status, String info)
	{
	}
}
