package CyriRex;

interface ChunkSink
{
	void setEof(boolean value)
		throws ParseException;

	void flushAll()
		throws ParseException;

	void writeChunk(byte[] ca, int ca_length)
		throws ParseException;
}
