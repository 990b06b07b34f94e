/*
 * Declares a receiver for byte chunks with lengths, an end-of-data flag and flushing.
 */
package CyriRex;

interface ChunkSink
{
	void setEof(boolean value)
		throws ParseException;

	void flushAll()
		throws ParseException;

	void writeChunk(byte[] chunk, int length)
		throws ParseException;
}
