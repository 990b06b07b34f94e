package CyriRex;

/**	Date constants. */
public class DateConstants
{
	/**	The date that time-only values sit on, 1970-01-01 as for java.sql.Time, in .NET ticks (100 ns since 0001-01-01). */
	public static final long DEFAULT_BASE_TIME = 621355968000000000L;
}
