/*
 * Declares a writer of a name and byte ranges, with finish, buffer access and opening a next
 * writer.
 */
package CyriRex;

public interface ChunkWriter
{
	void writeName(String name)
		throws ParseException;

	void writeBytes(byte[] input, int offset, int length, boolean last)
		throws ParseException;

	void finish()
		throws ParseException;

	byte[] getBuffer();

	ChunkWriter openNext()
		throws ParseException;
}
