package CyriRex;

import java.io.InputStream;

/**	Where the packed streams of a folder are read from. */
class CryptoInfo
{
	InputStream input;

	CryptoInfo(InputStream input)
	{
		this.input = input;
	}
}
