package CyriRex;

/**	Hands a response body to the Presto response parser and returns the page it built. */
class ResponseCollector implements ResultHandler
{
	private final PrestoResponseParser parser;

	public ResponseCollector(PrestoResponseParser parser)
	{
		this.parser = parser;
	}

	public void feed(char[] buffer, int offset, int length) throws Exception
	{
		parser.feed(buffer, offset, length);
	}

	public ResultPage getResult() throws Exception
	{
		return parser.finish();
	}

	public void close()
	{
		parser.close();
	}
}
