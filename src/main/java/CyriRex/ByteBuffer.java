package CyriRex;

import java.util.Arrays;

/**
	A growable byte array: bytes are appended at the end and read back as a copy or as the live array.
*/
public class ByteBuffer
{
	private byte[] data = new byte[64];
	private int size;

	private void ensure(int extra)
	{
		if (size + extra > data.length)
		{
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + extra));
		}
	}

	public void appendByte(byte b)
	{
		ensure(1);
		data[size++] = b;
	}

	public void writeByte(byte b)
	{
		appendByte(b);
	}

	public void append(byte[] bytes, int offset, int count)
	{
		ensure(count);
		System.arraycopy(bytes, offset, data, size, count);
		size += count;
	}

	public void append(byte[] bytes)
	{
		append(bytes, 0, bytes.length);
	}

	public void appendAll(byte[] bytes)
	{
		append(bytes);
	}

	public void write(byte[] bytes)
	{
		append(bytes);
	}

	public void writeBytes(byte[] bytes)
	{
		append(bytes);
	}

	/**	Appends an int, big-endian. */
	public void writeInt(int value)
	{
		for (int shift = 24; shift >= 0; shift -= 8)
		{
			appendByte((byte) (value >>> shift));
		}
	}

	public int length()
	{
		return size;
	}

	public int size()
	{
		return size;
	}

	/**	The live array; only the first length() bytes are meaningful. */
	public byte[] array()
	{
		return data;
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(data, size);
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	public byte[] slice(int start, int end)
	{
		return Arrays.copyOfRange(data, start, end);
	}

	public void clear()
	{
		size = 0;
	}
}
