package CyriRex;

/**	A coder of a 7z folder: run() reads its input streams and writes its output streams. */
abstract class Coder
{
	private final StreamCounts counts = new StreamCounts();
	private final ByteSource[] inStreams = new ByteSource[1];
	private final DataSink[] outStreams = new DataSink[1];

	/**	method: the coder's 7z method id. */
	Coder(long method)
	{
	}

	void setStream(int index, ByteSource stream)
	{
		inStreams[index] = stream;
	}

	void setStream(int index, DataSink stream)
	{
		outStreams[index] = stream;
	}

	ByteSource getInStream(int index)
	{
		return inStreams[index];
	}

	DataSink getOutStream(int index)
	{
		return outStreams[index];
	}

	StreamCounts getStreamCounts()
	{
		return counts;
	}

	void prepare()
	{
	}

	public abstract void run();
}
