package CyriRex;

import java.util.Arrays;

/**
	Bytes of one stream with a read position: writes append, reads (QUIC varints, bytes) consume, and
	size() counts what is not consumed yet. seek() drops the consumed bytes. Reading past the end throws
	IndexOutOfBoundsException, so a parser can reset with setOffset and wait for more bytes.
*/
class FrameBuffer
{
	private byte[] data;
	private int count;
	private int pos;

	FrameBuffer()
	{
		data = new byte[64];
	}

	FrameBuffer(byte[] bytes)
	{
		data = bytes.clone();
		count = bytes.length;
	}

	/**	Sets the read position. */
	public void setOffset(int offset)
	{
		pos = offset;
	}

	/**	Bytes read so far. */
	public int consumed()
	{
		return pos;
	}

	public int remaining()
	{
		return count - pos;
	}

	public int size()
	{
		return count - pos;
	}

	public byte[] toBytes()
	{
		return Arrays.copyOfRange(data, pos, count);
	}

	/**	Drops the consumed bytes and puts the end n bytes after the first byte left. */
	public void seek(int n)
	{
		System.arraycopy(data, pos, data, 0, count - pos);
		count = n;
		pos = 0;
	}

	public void flip()
	{
		pos = 0;
	}

	public void writeBytes(byte[] bytes, int offset, int length)
	{
		if (count + length > data.length)
		{
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + length));
		}
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public void writeByte(int b)
	{
		writeBytes(new byte[] { (byte) b }, 0, 1);
	}

	/**	Writes a QUIC variable-length integer (RFC 9000 16). */
	public void writeVarLong(long value)
	{
		int n = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
		for (int i = (1 << n) - 1; i >= 0; i--)
		{
			writeByte((int) (value >>> (8 * i)) | (i == (1 << n) - 1 ? n << 6 : 0));
		}
	}

	public int readByte()
	{
		if (pos >= count)
		{
			throw new IndexOutOfBoundsException("End of buffer");
		}
		return data[pos++] & 0xFF;
	}

	public long readVarLong()
	{
		int first = readByte();
		long value = first & 0x3F;
		for (int i = (1 << (first >> 6)) - 1; i > 0; i--)
		{
			value = (value << 8) | readByte();
		}
		return value;
	}

	public byte[] readBytes(int n)
	{
		if (n > count - pos)
		{
			throw new IndexOutOfBoundsException("End of buffer");
		}
		pos += n;
		return Arrays.copyOfRange(data, pos - n, pos);
	}
}
