package CyriRex;

/**
	The checked error of the engine and the driver: a message and, where one is known, a code.
*/
public class ParseFailureException extends Exception
{
	private final String code;

	public ParseFailureException(String message)
	{
		this(null, message);
	}

	public ParseFailureException(String code, String message)
	{
		super(message);
		this.code = code;
	}

	public ParseFailureException(String message, Throwable cause)
	{
		super(message, cause);
		this.code = null;
	}

	public ParseFailureException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	/**	The error's code, or null. */
	public String getCode()
	{
		return code;
	}
}
