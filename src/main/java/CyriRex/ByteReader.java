package CyriRex;

import java.util.Arrays;

/**	Reads big-endian ints and byte runs from an array: the reading side of {@link ByteBuffer}. */
class ByteReader
{
	private final byte[] data;
	private int pos;

	ByteReader(byte[] data)
	{
		this.data = data;
	}

	public int readInt()
	{
		byte[] b = readBytes(4);
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public byte[] readBytes(int count)
	{
		if (count < 0 || count > data.length - pos)
		{
			throw new XmlException(0, "Cannot read " + count + " bytes at " + pos + " of " + data.length);
		}
		pos += count;
		return Arrays.copyOfRange(data, pos - count, pos);
	}
}
