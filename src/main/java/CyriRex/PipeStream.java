package CyriRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**	An in-memory pipe between two coders of a folder; the coders run one after the other. */
class PipeStream extends ByteArrayOutputStream implements DataSink, ByteSource
{
	private int readPos;
	private long length = -1;

	PipeStream(String password)
	{
	}

	public int read(byte[] b, int off, int len)
	{
		int n = Math.min(len, count - readPos);
		if (n <= 0)
		{
			return -1;
		}
		System.arraycopy(buf, readPos, b, off, n);
		readPos += n;
		return n;
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(buf, readPos, count - readPos);
	}

	public OutputStream getOutputStream()
	{
		return this;
	}

	public long getPosition()
	{
		return count;
	}

	public void setPosition(long position)
	{
		count = (int) position;
	}

	public long getSize()
	{
		return length;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	/**	Drops the bytes once both sides are done. */
	void finish()
	{
		reset();
		readPos = 0;
	}
}
