package CyriRex;

/**	The number of input and output streams of a coder. */
class StreamCounts
{
	int inCount = 1;
	int outCount = 1;
}
