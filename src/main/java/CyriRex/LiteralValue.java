/*
 * Holds a literal's kind, its java.sql.Types code, the object and an optional time zone, deriving
 * whichever of kind and code a constructor is not given. Every public constructor ends in the
 * private one, which forces the kind to NULL for a null object. asString and the static format
 * turn dates and times into text with patterns picked by class from DateFormats, the ISO set when
 * none is given.
 */
package CyriRex;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

/**	A literal's value: its kind, its java.sql.Types code, the object and, for dates, a time zone. */
public class LiteralValue implements Cloneable
{
	private final DataType type;
	private final int sqlType;
	private final Object value;
	private final TimeZone timeZone;

	public LiteralValue(DataType type, Object value)
	{
		// The code comes from the object's class first, then from the kind; e.g. NUMBER with a
		// LocalDate gives 91, NUMBER with a BigDecimal gives 2.
		this(type, sqlTypeOf(type, value), value, null);
	}

	public LiteralValue(int sqlType, Object value, TimeZone timeZone)
	{
		this(typeOf(sqlType, value), sqlType, value, timeZone);
	}

	/**	A bound parameter value with its java.sql.Types code. */
	public LiteralValue(Object value, int sqlType, int precision)
	{
		// precision is not kept; only the kind is derived, from the code.
		this(typeOf(sqlType, value), sqlType, value, null);
	}

	private LiteralValue(DataType type, int sqlType, Object value, TimeZone timeZone)
	{
		// A null object makes the kind NULL whatever was passed, so the stored code can still be
		// non-zero while the kind is NULL.
		this.type = value == null ? DataType.NULL : type;
		this.sqlType = sqlType;
		this.value = value;
		this.timeZone = timeZone;
	}

	public static LiteralValue nullValue()
	{
		return new LiteralValue(DataType.NULL, null);
	}

	private static int sqlTypeOf(DataType type, Object value)
	{
		// The class wins over the kind: a java.sql.Date or LocalDate gives 91 even when type is
		// STRING.
		if (value instanceof java.sql.Date || value instanceof LocalDate)
			return 91;
		if (value instanceof java.sql.Time || value instanceof LocalTime)
			return 92;
		// Kinds other than these four, NULL included, give 0.
		switch (type)
		{
			case STRING: return 12;
			case NUMBER: return 2;
			case DATETIME: return 93;
			case BOOLEAN: return 16;
			default: return 0;
		}
	}

	private static DataType typeOf(int sqlType, Object value)
	{
		// Codes not listed fall to STRING, e.g. typeOf(12, x) is STRING while typeOf(2, x) is
		// NUMBER; the value is not consulted.
		switch (sqlType)
		{
			case 91: case 92: case 93: case 2013: case 2014:
				return DataType.DATETIME;
			case 16: case -7:
				return DataType.BOOLEAN;
			case -6: case 5: case 4: case -5: case 6: case 7: case 8: case 2: case 3:
				return DataType.NUMBER;
			case 0:
				return DataType.NULL;
			default:
				return DataType.STRING;
		}
	}

	public DataType getType()
	{
		return type;
	}

	public int getSqlType()
	{
		return sqlType;
	}

	public Object getObject()
	{
		return value;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**	The value as text, or dflt for NULL. */
	public String asString(String dflt)
	{
		if (value == null)
			return dflt;
		// Dates and java.time values go to format with an empty pattern, so the class picks an ISO
		// pattern and the stored zone applies to Date objects.
		if (value instanceof Date || value instanceof TemporalAccessor)
			return format(value, "", null, timeZone);
		return String.valueOf(value);
	}

	/**
		Formats a date/time object: pattern if not empty, else by its class the DateFormats' timestamp
		(java.sql.Timestamp, LocalDateTime), date, time or date-time (java.util.Date) pattern. Text is kept as it is.
	*/
	public static String format(Object value, String pattern, DateFormats formats, TimeZone zone)
	{
		// Without a DateFormats the ISO set is used.
		if (formats == null)
			formats = DateFormats.ISO;
		boolean explicit = !SettingsUtil.isNullOrEmpty(pattern);
		if (value instanceof Date)
		{
			// Subclasses are tested before the plain Date fallback: a java.sql.Timestamp takes
			// timestamp, a plain java.util.Date takes dateTime.
			String p = explicit ? pattern : value instanceof java.sql.Timestamp ? formats.timestamp
				: value instanceof java.sql.Date ? formats.date : value instanceof java.sql.Time ? formats.time : formats.dateTime;
			SimpleDateFormat f = new SimpleDateFormat(p);
			// With no zone given, the JVM default zone is used.
			f.setTimeZone(zone != null ? zone : TimeZone.getDefault());
			return f.format((Date) value);
		}
		if (value instanceof TemporalAccessor)
		{
			// A LocalDateTime takes the timestamp pattern; other temporals, e.g. ZonedDateTime,
			// take dateTime. The zone argument is not applied on this path.
			String p = explicit ? pattern : value instanceof LocalDate ? formats.date : value instanceof LocalTime ? formats.time
				: value instanceof LocalDateTime ? formats.timestamp : formats.dateTime;
			return DateTimeFormatter.ofPattern(p).format((TemporalAccessor) value);
		}
		// Any other object becomes its String.valueOf text; null stays null.
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public Object clone()
	{
		// Builds a new instance through the private constructor; the object and the zone are
		// shared with the original.
		return new LiteralValue(type, sqlType, value, timeZone);
	}
}
