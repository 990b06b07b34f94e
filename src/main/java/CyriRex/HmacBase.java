package CyriRex;

/**
	Drives a block step over a data range: run() copies each block of the range into buffer
	(zero-filled past the end) and calls process().
*/
abstract class HmacBase
{
	protected byte[] data;
	protected byte[] buffer;
	protected int blockSize;
	protected int offset;
	protected int length;
	protected int step;
	protected boolean ready;
	protected boolean useBuffer;
	protected boolean complete;

	HmacBase(byte[] data, int blockSize, int bufferSize, int offset, int length, int step)
	{
		this.data = data;
		this.blockSize = blockSize;
		this.buffer = new byte[bufferSize];
		this.offset = offset;
		this.length = length;
		this.step = step;
	}

	public void run() throws Exception
	{
		for (int pos = 0; pos < length; pos += step)
		{
			java.util.Arrays.fill(buffer, (byte) 0);
			System.arraycopy(data, offset + pos, buffer, 0, Math.min(blockSize, length - pos));
			process();
		}
	}

	protected abstract void process() throws Exception;
}
