/*
 * Turns error details into ParseFailureException values. The category overloads pass through
 * ErrorInfo, whose code is the lower-cased category name, and the wrap methods copy that code and
 * message into the exception. A cause that is already a ParseFailureException is returned
 * unchanged rather than wrapped again.
 */
package CyriRex;

/**	Builds the driver's checked errors from a category or name, a {0}-style message and its arguments. */
public class ErrorFactory
{
	/**
	 * Here the name itself becomes the code, with no category lookup.
	 */
	public static ParseFailureException create(String name, String fmt, Object[] args)
	{
		return new ParseFailureException(name, MessageUtil.format(fmt, args));
	}

	public static ParseFailureException create(ErrorCategory category, String message)
	{
		// ErrorInfo gets code 0, so getCode yields only the category name, such as "sql" for SQL.
		return wrap(new ErrorInfo(category, message));
	}

	public static ParseFailureException create(ErrorCategory category, String fmt, Object... args)
	{
		return create(category, MessageUtil.format(fmt, args));
	}

	public static ParseFailureException create(ErrorCategory category, Throwable cause, String fmt, Object[] args)
	{
		return wrap(new ErrorInfo(category, MessageUtil.format(fmt, args)), cause);
	}

	public static ParseFailureException create(Throwable cause, ErrorCategory category)
	{
		// The category argument is ignored for an existing driver error, so its original code is
		// kept.
		if (cause instanceof ParseFailureException)
		{
			return (ParseFailureException) cause;
		}
		return wrap(new ErrorInfo(category, cause.getMessage()), cause);
	}

	public static ParseFailureException create(ErrorInfo info)
	{
		return wrap(info);
	}

	public static ParseFailureException wrap(ErrorInfo info)
	{
		return new ParseFailureException(info.getCode(), info.getMessage());
	}

	public static ParseFailureException wrap(ErrorInfo info, Throwable cause)
	{
		return new ParseFailureException(info.getCode(), info.getMessage(), cause);
	}

	public static ParseFailureException wrap(Throwable cause)
	{
		// Falls back to the CORE category, so a plain exception gets the code "core".
		return create(cause, ErrorCategory.CORE);
	}

	public static ParseFailureException wrap(Throwable cause, ErrorCategory category)
	{
		return create(cause, category);
	}

	/**	The code of a driver error, or null. */
	public static String codeOf(Throwable ex)
	{
		return ex instanceof ParseFailureException ? ((ParseFailureException) ex).getCode() : null;
	}

	/**	The message in the user's language (messages are not translated). */
	public static String localize(String message)
	{
		return message;
	}
}
