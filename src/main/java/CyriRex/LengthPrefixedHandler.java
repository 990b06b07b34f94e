package CyriRex;

/**
 * Implementation of {@link StreamHandler} that reads a two-byte big-endian
 * length prefix and forwards the payload that follows to a {@link StreamSink}.
 * 
 * @see StreamHandler
 */
class LengthPrefixedHandler extends StreamHandler {

	private StreamSink sink;
	private int remaining;
	private int headerBytes;

	/**
	 * Constructs a new instance with the given sink to receive processed stream
	 * messages.
	 * 
	 * @param attachment
	 *            Passed on to the superclass.
	 * 
	 * @param aSink
	 *            A {@link StreamSink} to be notified as the stream is
	 *            processed.
	 */
	public LengthPrefixedHandler(Object attachment, StreamSink aSink) {
		super(null, attachment);
		sink = aSink;
		remaining = 0;
		headerBytes = 0;
	}

	/**
	 * Resets the length state, writes the given bytes behind a two-byte length
	 * prefix and invokes {@link #send(byte[])} with the result.
	 * 
	 * @param aBytes
	 *            A byte array containing the data to be written into a packet.
	 */
	public void writePacket(byte[] aBytes) {
		// Resets the receive state so the next incoming header is parsed from its first byte.
		remaining = 0;
		headerBytes = 0;

		ByteBuffer bb = new ByteBuffer();
		// The length is written as two bytes, high byte first. For example, 300 is written as 0x01
		// 0x2C.
		bb.writeByte((byte) ((aBytes.length >> 8) & 0xFF)); // packet length (big
		// endian)
		bb.writeByte((byte) ((aBytes.length) & 0xFF));
		bb.write(aBytes); // message data
		byte[] packet = bb.toByteArray();

		send(packet);
	}

    @Override
	public void onBegin(int aType, String aTypeName) {
	}

    @Override
	public void onMessage(String aMessage) {
	}

    @Override
	public void onValue(byte[] aValue, String aDataType, String aMessage,
			String aProcedure, boolean[] aStatus) {
	}

    /**
     * The two-byte header may be split across calls. headerBytes counts the bytes read so far: the
     * first byte is shifted left by 8 and the second by 0. For example, 0x01 then 0x2C gives
     * remaining = 300.
     */
    @Override
	public void onData(byte[] aBytes, boolean aFlush) {
		int i = 0;
		while (headerBytes < 2 && i < aBytes.length) {
			headerBytes++;
			remaining |= ((aBytes[i++] & 0xFF) << (8 * (2 - headerBytes)));
		}
		// Data is forwarded only when bytes follow the header in this chunk, or when the declared
		// length is zero. A chunk holding only header bytes of a non-zero length forwards nothing.
		if (headerBytes == 2 && (i < aBytes.length || remaining == 0)) {
			// Header bytes are cut off only when they were read in this call. Later chunks are
			// forwarded whole.
			if (i > 0) {
				byte[] newBuf = new byte[aBytes.length - i];
				System.arraycopy(aBytes, i, newBuf, 0, newBuf.length);
				aBytes = newBuf;
			}
			sink.receive(aBytes, getContext(), getAttachment());
			remaining -= aBytes.length;
			// The packet is finished once the count reaches or passes zero.
			if (remaining <= 0) {
				try {
					finish(false, false);
				} catch (XmlException e) { /* ignored */
				}
			}
		}
	}

    @Override
	public void onEnd(int aType, String aTypeName) {
	}

    @Override
	public void onStatus(int aStatus, String aStatusName) {
		sink.reportStatus(aStatus, aStatusName);
	}

    @Override
	public void onClose() {
	}
}
