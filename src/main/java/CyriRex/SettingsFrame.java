/*
 * Keeps the two QPACK settings: setBytes fills them from a received payload, and writeTo rebuilds
 * the payload from them before the base frame writes it.
 */
package CyriRex;

/**	SETTINGS frame (type 4): varint id/value pairs; QPACK_MAX_TABLE_CAPACITY (1) and QPACK_BLOCKED_STREAMS (7) are read and written, others skipped. */
class SettingsFrame extends Http3Frame
{
	private long maxTableCapacity;
	private long maxBlockedStreams;

	SettingsFrame()
	{
		type = 4;
	}

	public void setMaxTableCapacity(long value)
	{
		maxTableCapacity = value;
	}

	public void setMaxBlockedStreams(long value)
	{
		maxBlockedStreams = value;
	}

	public long getMaxTableCapacity()
	{
		return maxTableCapacity;
	}

	public long getMaxBlockedStreams()
	{
		return maxBlockedStreams;
	}

	/**	SETTINGS carries no id. */
	public long getPendingId()
	{
		return -1;
	}

	@Override
	protected void setBytes(byte[] bytes)
	{
		// The base frame keeps the raw payload too.
		super.setBytes(bytes);
		FrameBuffer buffer = new FrameBuffer(bytes);
		while (buffer.remaining() > 0)
		{
			// Pairs are read until the buffer is empty; an unknown id's value is read and dropped,
			// and a repeated id keeps its last value.
			long id = buffer.readVarLong();
			long value = buffer.readVarLong();
			if (id == 1) maxTableCapacity = value;
			if (id == 7) maxBlockedStreams = value;
		}
	}

	@Override
	public void writeTo(FrameBuffer buffer)
	{
		FrameBuffer body = new FrameBuffer();
		// Both settings are always written, zero values too.
		body.writeVarLong(1);
		body.writeVarLong(maxTableCapacity);
		body.writeVarLong(7);
		body.writeVarLong(maxBlockedStreams);
		super.setBytes(body.toBytes());
		super.writeTo(buffer);
	}

	@Override
	public String toString()
	{
		return "[Http3.Settings] MaxTableCapacity(" + maxTableCapacity + "), MaxBlockedStreams(" + maxBlockedStreams + ")";
	}
}
