package CyriRex;

/**	The control-stream frame that carries a limit as one varint: MAX_PUSH_ID (type 0x0d). */
class MaxFieldSizeFrame extends Http3Frame
{
	MaxFieldSizeFrame()
	{
		type = 0x0d;
	}

	public void setMaxFieldSize(long value)
	{
		FrameBuffer buffer = new FrameBuffer();
		buffer.writeVarLong(value);
		setBytes(buffer.toBytes());
	}
}
