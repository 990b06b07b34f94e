package CyriRex;

public interface ChunkWriter
{
	void writeName(String name)
		throws ChunkException;

	void writeBytes(byte[] input, int offset, int length, boolean last)
		throws ChunkException;

	void finish()
		throws ChunkException;

	byte[] getBuffer();

	ChunkWriter openNext()
		throws ParseException;
}
