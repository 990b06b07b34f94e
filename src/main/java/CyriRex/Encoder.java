package CyriRex;

/**
	Byte encoder, in its one mode (3, URL percent-encoding): ASCII letters, digits and "-_.*" stay, every
	other byte becomes %XX; format 2 writes the hex digits upper-case, other formats lower-case.
*/
class Encoder
{
	private byte[] input = Constants.EMPTY;
	private int format;

	Encoder(Object owner, Object lock)
	{
	}

	public void setInput(byte[] input)
	{
		this.input = input;
	}

	public void setMode(int mode)
	{
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	public byte[] encode() throws XmlException
	{
		String digits = format == 2 ? "0123456789ABCDEF" : "0123456789abcdef";
		ByteBuffer out = new ByteBuffer();
		for (byte b : input)
		{
			int c = b & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0)
			{
				out.appendByte(b);
			}
			else
			{
				out.appendByte((byte) '%');
				out.appendByte((byte) digits.charAt(c >> 4));
				out.appendByte((byte) digits.charAt(c & 15));
			}
		}
		return out.toByteArray();
	}
}
