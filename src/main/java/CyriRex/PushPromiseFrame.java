package CyriRex;

/**	PUSH_PROMISE frame (type 5): a varint push id, then a QPACK field section. */
class PushPromiseFrame extends Http3Frame
{
	PushPromiseFrame()
	{
		type = 5;
	}

	public byte[] getHeaderBlock()
	{
		FrameBuffer buffer = new FrameBuffer(payload);
		buffer.readVarLong();
		return buffer.toBytes();
	}
}
