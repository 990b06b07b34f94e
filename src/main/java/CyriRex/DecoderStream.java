package CyriRex;

import java.io.IOException;
import java.io.InputStream;

/**	A packed input stream of a folder, read as stored from the archive data in CryptoInfo. */
class DecoderStream implements ByteSource
{
	private final InputStream input;

	DecoderStream(CryptoInfo cryptoInfo, long method, byte[] properties)
	{
		input = cryptoInfo.input;
	}

	/**	Whether the coder has this one packed input. */
	void setSingleStream(boolean value)
	{
	}

	public int read(byte[] b, int off, int len)
	{
		try
		{
			return input.read(b, off, len);
		}
		catch (IOException ex)
		{
			throw new XmlException(ex);
		}
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public long getLength()
	{
		return -1;
	}
}
