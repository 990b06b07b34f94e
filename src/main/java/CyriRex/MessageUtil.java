/*
 * Formats {0}-style messages and builds coded errors through ErrorFactory.
 */
package CyriRex;

import java.text.MessageFormat;

/**	Formats messages with {0}-style placeholders. */
public class MessageUtil
{
	public static String format(String fmt, Object... args)
	{
		if (args == null || args.length == 0)
		{
			return fmt;
		}
		// Quotes are doubled so MessageFormat prints them instead of treating them as quoting.
		return MessageFormat.format(fmt.replace("'", "''"), args);
	}

	public static ParseFailureException createException(String code, String fmt, Object[] args)
	{
		return ErrorFactory.create(code, fmt, args);
	}
}
