package CyriRex;

/**	The unchecked coded error of the compression and callback parts. */
public class ParseException extends XmlException
{
	public ParseException(int code, String message)
	{
		super(code, message);
	}

	public ParseException(String message)
	{
		super(message);
	}

	public ParseException(Throwable cause)
	{
		super(cause);
	}
}
