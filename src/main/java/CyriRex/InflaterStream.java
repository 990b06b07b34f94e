package CyriRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**	Inflates raw deflate data (as in ZIP and 7z) from an input stream. */
class InflaterStream
{
	private final InputStream input;
	private final Inflater inflater = new Inflater(true);
	private InflaterInputStream stream;

	InflaterStream(InputStream input)
	{
		this.input = input;
	}

	void start()
	{
		stream = new InflaterInputStream(input, inflater);
	}

	/**	Reads up to len inflated bytes; returns 0 or less at the end. */
	int read(byte[] b, int off, int len)
	{
		try
		{
			return stream.read(b, off, len);
		}
		catch (IOException ex)
		{
			throw new ParseException(ex);
		}
	}

	void close()
	{
		inflater.end();
	}
}
