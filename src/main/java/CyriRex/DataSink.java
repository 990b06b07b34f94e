package CyriRex;

/**	An output stream of a coder, told the size it is to receive. */
interface DataSink extends ByteSink
{
	void setLength(long length);
}
