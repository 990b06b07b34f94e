package CyriRex;

/**	HEADERS frame (type 1): a QPACK field section. */
class HeadersFrame extends Http3Frame
{
	HeadersFrame()
	{
		type = 1;
	}

	public void setHeaderBlock(byte[] block)
	{
		setBytes(block);
	}

	public byte[] getHeaderBlock()
	{
		return payload;
	}
}
