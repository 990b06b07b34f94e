package CyriRex;

import java.io.IOException;
import java.io.InputStream;

/**	A coder whose decoding is an InputStream over its input (from xz for Java, Commons Compress). */
class StreamCoder extends Coder
{
	interface Filter
	{
		InputStream open(InputStream in, long outSize) throws IOException;
	}

	private final Filter filter;

	StreamCoder(long method, Filter filter)
	{
		super(method);
		this.filter = filter;
	}

	@Override
	public void run()
	{
		byte[] block = new byte[4096];
		DataSink out = getOutStream(0);
		try (InputStream in = filter.open(getInStream(0).getInputStream(), out.getSize()))
		{
			int size;
			while ((size = in.read(block, 0, block.length)) > 0)
			{
				out.write(block, 0, size);
			}
		}
		catch (IOException ex)
		{
			throw new ParseException(ex);
		}
	}
}
