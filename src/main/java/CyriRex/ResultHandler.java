package CyriRex;

/**	Takes a response body, chunk by chunk. */
interface ResultHandler
{
	void feed(char[] buffer, int offset, int length) throws Exception;
}
