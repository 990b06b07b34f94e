package CyriRex;

/**	An HTTP/3 frame (RFC 9114 7): varint type, varint length, payload. */
class Http3Frame
{
	protected long type;
	protected long length;
	protected byte[] payload = Constants.EMPTY;

	public long getType()
	{
		return type;
	}

	protected void setBytes(byte[] bytes)
	{
		payload = bytes;
		length = bytes.length;
	}

	public void writeTo(FrameBuffer buffer)
	{
		buffer.writeVarLong(type);
		buffer.writeVarLong(payload.length);
		buffer.writeBytes(payload, 0, payload.length);
	}

	@Override
	public String toString()
	{
		return "[Http3.Type(0x" + Long.toHexString(type) + ")] Length(" + payload.length + ")";
	}

	/**	Reads the next whole frame, or returns null and consumes nothing if it has not all arrived. */
	public static Http3Frame read(FrameBuffer buffer)
	{
		int start = buffer.consumed();
		try
		{
			long type = buffer.readVarLong();
			byte[] bytes = buffer.readBytes((int) buffer.readVarLong());
			Http3Frame frame = type == 0 ? new Http3DataFrame() : type == 1 ? new HeadersFrame()
				: type == 4 ? new SettingsFrame() : type == 5 ? new PushPromiseFrame() : new Http3Frame();
			frame.type = type;
			frame.setBytes(bytes);
			return frame;
		}
		catch (IndexOutOfBoundsException ex)
		{
			buffer.setOffset(start);
			return null;
		}
	}
}
