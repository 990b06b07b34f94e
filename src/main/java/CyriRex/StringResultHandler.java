package CyriRex;

/**	Keeps a response body as text. */
class StringResultHandler implements ResultHandler
{
	private final StringBuilder text = new StringBuilder();

	public void feed(char[] buffer, int offset, int length)
	{
		text.append(buffer, offset, length);
	}

	public String getResult()
	{
		return text.toString();
	}
}
