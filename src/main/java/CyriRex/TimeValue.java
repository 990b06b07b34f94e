package CyriRex;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**	A time of day down to nanoseconds. */
public class TimeValue
{
	private final LocalTime time;

	/**	How text is parsed: ignoreTimeZone keeps the wall-clock time of text with an offset. */
	public static class TimeOptions
	{
		public boolean ignoreTimeZone;
	}

	private TimeValue(LocalTime time)
	{
		this.time = time;
	}

	public static TimeOptions options()
	{
		return new TimeOptions();
	}

	public static TimeValue of(int hour, int minute, int second, int nanos)
	{
		return new TimeValue(LocalTime.of(hour, minute, second, nanos));
	}

	public static TimeValue ofTime(int hour, int minute, int second, int millis)
	{
		return of(hour, minute, second, millis * 1000000);
	}

	public static TimeValue fromSqlTime(Time value)
	{
		return fromDate(value);
	}

	private static TimeValue fromDate(Date value)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		return ofTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	/**	Parses ISO text, HH:mm[:ss[.fffffffff]] with an optional Z or +hh:mm, which moves it to the local zone. */
	public static TimeValue parseTime(String value, TimeOptions options) throws ParseFailureException
	{
		String text = value.trim();
		try
		{
			return new TimeValue(LocalTime.parse(text));
		}
		catch (Exception ex)
		{
			// try with an offset
		}
		try
		{
			OffsetTime time = OffsetTime.parse(text);
			if (options == null || !options.ignoreTimeZone)
			{
				time = time.withOffsetSameInstant(ZoneId.systemDefault().getRules().getOffset(java.time.Instant.now()));
			}
			return new TimeValue(time.toLocalTime());
		}
		catch (Exception ex)
		{
			throw new DateFormatException("Error parsing time value [" + value + "].");
		}
	}

	/**	Parses with the first of the patterns that matches the whole text; .NET patterns are converted when normalize is set. */
	public static TimeValue parseTimeFormats(String value, String[] formats, boolean normalize, boolean throwEx, Locale locale) throws ParseFailureException
	{
		if (formats != null)
		{
			for (String format : formats)
			{
				try
				{
					String pattern = normalize ? DateTimeValue.toJavaPattern(format) : format;
					TimeValue result = parseFull(value, new SimpleDateFormat(pattern, locale));
					if (result != null)
						return result;
				}
				catch (Exception ex)
				{
					// next pattern
				}
			}
		}
		if (throwEx)
			throw new DateFormatException("Error parsing time value [" + value + "].");
		return null;
	}

	/**	Parses with the locale's time formats, from the shortest. */
	public static TimeValue parseTimeLocale(String value, Locale locale) throws ParseFailureException
	{
		for (int style = DateFormat.SHORT; style >= DateFormat.FULL; style--)
		{
			TimeValue result = parseFull(value, DateFormat.getTimeInstance(style, locale));
			if (result != null)
				return result;
		}
		throw new DateFormatException("Error parsing time value [" + value + "].");
	}

	private static TimeValue parseFull(String value, DateFormat format)
	{
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value.trim(), pos);
		return date == null || pos.getIndex() != value.trim().length() ? null : fromDate(date);
	}

	public int getHour()
	{
		return time.getHour();
	}

	public int getMinute()
	{
		return time.getMinute();
	}

	public int getSecond()
	{
		return time.getSecond();
	}

	public int getMillisecond()
	{
		return time.getNano() / 1000000;
	}

	public int getNanos()
	{
		return time.getNano();
	}

	/**	HH:mm:ss, with the fraction when there is one. */
	@Override
	public String toString()
	{
		String text = String.format("%02d:%02d:%02d", getHour(), getMinute(), getSecond());
		if (time.getNano() == 0)
			return text;
		String fraction = String.format("%09d", time.getNano()).replaceAll("0+$", "");
		return text + "." + fraction;
	}
}
