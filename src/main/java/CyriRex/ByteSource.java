package CyriRex;

import java.io.InputStream;

/**	An input stream of a coder. */
interface ByteSource
{
	/**	Reads up to len bytes; returns 0 or less at the end. */
	int read(byte[] b, int off, int len);

	InputStream getInputStream();

	/**	The length, -1 when not known. */
	long getLength();
}
