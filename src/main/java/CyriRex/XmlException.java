package CyriRex;

/**	The unchecked coded error of the XML, archive and network parts. */
public class XmlException extends RuntimeException
{
	private final int code;

	public XmlException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public XmlException(String message)
	{
		this(0, message);
	}

	public XmlException(Throwable cause)
	{
		this(cause, 0, messageOf(cause));
	}

	public XmlException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/**	The message of an exception, or its class name when it has none. */
	public static String messageOf(Throwable ex)
	{
		String message = ex.getMessage();
		return message == null ? ex.getClass().getName() : message;
	}
}
