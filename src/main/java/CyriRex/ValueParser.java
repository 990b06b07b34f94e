/*
 * Static parsers for setting text: null gives 0 or false, surrounding whitespace is trimmed, and
 * text that does not parse raises ParseFailureException.
 */
package CyriRex;

public class ValueParser
{
	public static int parseInt(String value)
		throws ParseFailureException
	{
		if (value == null)
			return 0;

		try
		{
			// " 42 " gives 42, while "4.2" throws.
			return Integer.parseInt(value.trim());
		}
		catch (Exception ex)
		{
			throw new ParseFailureException("rsb:StrFormat", "Error parsing integer value [" + value + "]");
		}
	}

	public static boolean parseBoolean(String value)
		throws ParseFailureException
	{
		if (value == null)
			return false;

		value = value.trim();
		// Words are matched case-insensitively after trimming: "1", "yes" and "true" give true,
		// "0", "no" and "false" give false. " Yes " is accepted, but "y" throws.
		if (value.equals("1") || value.toLowerCase().equals("yes") || value.toLowerCase().equals("true"))
			return true;
		else if (value.equals("0") || value.toLowerCase().equals("no") || value.toLowerCase().equals("false"))
			return false;

		throw new ParseFailureException("rsb:StrFormat", "Error parsing boolean value [" + value + "]");
	}
}
