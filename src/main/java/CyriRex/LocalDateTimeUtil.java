package CyriRex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**	Formats and parses java.time.LocalDateTime with .NET-style or Java patterns. */
public class LocalDateTimeUtil
{
	public static String format(LocalDateTime value, String pattern, Locale locale)
	{
		return DefaultValueConverter.fromLocalDateTime(value).formatWith(pattern, false, locale);
	}

	/**	Parses with the first pattern that matches, else as ISO text (a space may stand for the 'T'). */
	public static LocalDateTime parse(String value, String[] patterns, Locale locale) throws Exception
	{
		if (patterns != null)
		{
			// Patterns are tried in order; one that does not match, or cannot be turned into a
			// Java pattern, is skipped.
			for (String pattern : patterns)
			{
				try
				{
					return LocalDateTime.parse(value, DateTimeFormatter.ofPattern(DateTimeValue.toJavaPattern(pattern), locale));
				}
				catch (Exception ex)
				{
					// next pattern
				}
			}
		}
		// Used when patterns is null or none matched, and throws when the text is not ISO either.
		// Every space becomes 'T', after trimming.
		return LocalDateTime.parse(value.trim().replace(' ', 'T'));
	}
}
