package CyriRex;

import java.io.IOException;

/**	The compressor under a DeflateStreamWriter. */
interface DeflaterEngine
{
	/**	Compresses into b; returns the bytes written. */
	int readOutput(byte[] b, int off, int len) throws IOException;

	void setInput(byte[] b, int off, int len) throws IOException;

	boolean needsInput();

	/**	No more input: readOutput ends the stream. */
	void finish() throws IOException;

	boolean isFinished();

	/**	Starts a sync flush: readOutput writes out all input given so far. */
	void flush() throws IOException;

	boolean isFlushed();

	/**	Writes any flushed bytes still held; returns their count. */
	int drain(byte[] b, int off, int len) throws IOException;
}
