package CyriRex;

/**	A date or time value that cannot be parsed, or is out of range. */
public class DateFormatException extends ParseFailureException
{
	public DateFormatException(String message)
	{
		super(message);
	}
}
