package CyriRex;

import java.util.zip.Deflater;

/**	A DeflaterEngine on the JDK's Deflater, writing raw deflate data (as in ZIP and 7z). */
class ZlibDeflater implements DeflaterEngine
{
	private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private int mode = Deflater.NO_FLUSH;
	private boolean flushed = true;

	/**	Set before the first input: a new Deflater, as the JDK's applies a new level only on a later deflate call. */
	void setLevel(int level)
	{
		deflater.end();
		deflater = new Deflater(level, true);
	}

	public int readOutput(byte[] b, int off, int len)
	{
		int n = deflater.deflate(b, off, len, mode);
		if (mode == Deflater.SYNC_FLUSH && n < len)
		{
			flushed = true;
			mode = Deflater.NO_FLUSH;
		}
		return n;
	}

	public void setInput(byte[] b, int off, int len)
	{
		deflater.setInput(b, off, len);
	}

	public boolean needsInput()
	{
		return deflater.needsInput();
	}

	public void finish()
	{
		deflater.finish();
	}

	public boolean isFinished()
	{
		return deflater.finished();
	}

	public void flush()
	{
		mode = Deflater.SYNC_FLUSH;
		flushed = false;
	}

	public boolean isFlushed()
	{
		return flushed;
	}

	/**	The JDK's Deflater holds nothing back once a sync flush returned less than the room given. */
	public int drain(byte[] b, int off, int len)
	{
		return 0;
	}
}
