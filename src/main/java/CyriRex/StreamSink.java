package CyriRex;

/**	Receives the payloads and status of a {@link StreamHandler}. */
interface StreamSink
{
	void receive(byte[] bytes, Object context, Object attachment);

	void reportStatus(int status, String statusName);
}
