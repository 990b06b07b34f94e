/*
 * Passes bytes and flushes straight to one OutputStream, adding no buffering of its own.
 */
package CyriRex;

import java.io.IOException;
import java.io.OutputStream;

/**	Where a DeflateStreamWriter writes: an output stream. */
class OutputTarget
{
	private final OutputStream out;

	OutputTarget(OutputStream out)
	{
		this.out = out;
	}

	void writeBytes(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	void writeByte(byte b) throws IOException
	{
		// write(int) keeps the low eight bits, so a negative byte comes out unchanged.
		out.write(b);
	}

	void flush() throws IOException
	{
		out.flush();
	}
}
