package CyriRex;

/**	Callbacks of a QUIC connection: stream events, errors, the server's certificate and log lines. */
public interface StreamListener
{
	void onStreamOpened(long streamId);

	void onStreamData(long streamId, byte[] buffer, int offset, int length);

	void onStreamClose(long streamId);

	void onStreamReset(long streamId);

	void onError(int errorCode, String errorMessage);

	void onHandshakeData(byte[] data, String host, String originCID, String resumedCID, boolean[] flags);

	void onInfo(int status, String info);

	void logEvent(int level, String message);

	void logQuic(int level, String message, String product);

	void logMessage(String message);
}
