package CyriRex;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	The last-resort parser of free-form date text: a four-digit year, a month (a number or an English name) and a
	day in any order that leaves no doubt (month before day when both are numbers of 12 or less), and an optional
	time h:mm[:ss[.fff]] [am|pm]. The value is local time.
*/
public class LenientDateParser
{
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,3})\\d*)?)?\\s*([ap]\\.?m\\.?)?", Pattern.CASE_INSENSITIVE);
	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

	private final long ticks;

	private LenientDateParser(long ticks)
	{
		this.ticks = ticks;
	}

	public static LenientDateParser parse(String text) throws ParseFailureException
	{
		int hour = 0, minute = 0, second = 0, millis = 0;
		String rest = text;
		// The time is taken out first so its digits are not read as day or month numbers.
		Matcher m = TIME.matcher(text);
		if (m.find())
		{
			hour = Integer.parseInt(m.group(1));
			minute = Integer.parseInt(m.group(2));
			second = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
			// The fraction is padded to three digits: ".5" gives 500 ms and ".05" gives 50; digits
			// past the third are dropped by the pattern.
			millis = m.group(4) == null ? 0 : Integer.parseInt((m.group(4) + "00").substring(0, 3));
			if (m.group(5) != null)
				hour = hour % 12 + (Character.toLowerCase(m.group(5).charAt(0)) == 'p' ? 12 : 0);
			rest = text.substring(0, m.start()) + " " + text.substring(m.end());
		}
		int year = -1, month = -1;
		List<Integer> numbers = new ArrayList<Integer>();
		// Splitting also happens between a digit and a letter, so "5th" gives "5" and "th", and
		// the short "th" is ignored.
		for (String token : rest.split("[^\\p{L}\\d]+|(?<=\\d)(?=\\p{L})"))
		{
			// Only the first four-digit number is the year. A month name must match on a
			// three-letter boundary of MONTHS: "mar" is at 6, giving month 3, while a missing
			// match (-1) or a straddling one like "anf" fails the % 3 test.
			if (token.matches("\\d{4}") && year < 0)
				year = Integer.parseInt(token);
			else if (token.matches("\\d{1,2}"))
				numbers.add(Integer.parseInt(token));
			else if (token.length() >= 3 && month < 0 && MONTHS.indexOf(token.substring(0, 3).toLowerCase(Locale.ROOT)) % 3 == 0)
				month = MONTHS.indexOf(token.substring(0, 3).toLowerCase(Locale.ROOT)) / 3 + 1;
		}
		int day = -1;
		if (month > 0 && numbers.size() >= 1)
			day = numbers.get(0);
		else if (numbers.size() >= 2)
		{
			// A first number over 12 must be the day; otherwise month comes first, so 03/04 is
			// March 4.
			boolean dayFirst = numbers.get(0) > 12;
			month = dayFirst ? numbers.get(1) : numbers.get(0);
			day = dayFirst ? numbers.get(0) : numbers.get(1);
		}
		try
		{
			// A month or day never found stays -1, so LocalDateTime.of throws and the catch below
			// reports it.
			if (year < 0)
				throw new IllegalArgumentException("No four-digit year.");
			LocalDateTime value = LocalDateTime.of(year, month, day, hour, minute, second, millis * 1000000);
			long ms = value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			// 62135596800000 is the number of milliseconds from 0001-01-01 to 1970-01-01; times
			// 10000 turns milliseconds into 100-ns ticks.
			return new LenientDateParser((ms + 62135596800000L) * 10000L);
		}
		catch (Exception ex)
		{
			// Every failure, the year check included, ends as this one exception naming the text.
			throw new DateFormatException("Error parsing Date value [" + text + "].");
		}
	}

	/**	The value in .NET ticks (100 ns since 0001-01-01). */
	public long getTicks()
	{
		return ticks;
	}
}
