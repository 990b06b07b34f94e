/*
 * Holds one instant, either as a GregorianCalendar or, until first use, as the java.util.Date it
 * was built from, with a separate sub-millisecond nanosecond part; it converts between ticks of
 * 100 ns, Unix seconds or milliseconds, file-time ticks and text. Parsing runs a chain: patterns
 * this thread already matched for inputs of the same length, the locale's short date format, a
 * positive integer read as file time, the knownPatterns list, then the locale's date-time, date
 * and time styles. Explicit pattern lists may also name UNIX, UNIXMILIS, UNIX_17, TICKS, FILETICKS
 * or ODATA. Formatting maps one-letter codes to shared DateFormat instances or converts a custom
 * pattern with toJavaPattern first. Most instance methods call ensureCalendar first, which builds
 * the calendar from the Date and then drops the Date.
 */
package CyriRex;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Instances are mutable: the add methods change the calendar in place, while toUtc, toZone,
 * toLocal and toOffset return new instances, except that toZone returns this when utcMode is set
 * and toLocal returns this when it is not.
 */
public class DateTimeValue
{
    /**
     * Null only after the two Date constructors; ensureCalendar then builds it in the default zone
     * from source. Every other constructor creates it and calls applyMinDays.
     */
    private GregorianCalendar calendar = null;
    /**
     * Set only by the Date constructors and by clone. ensureCalendar copies it into calendar and
     * sets it to null, so after any call that reads calendar fields, getJavaDate returns a new
     * Date from the calendar instead of this object.
     */
    private Date source;
    /**
     * True marks a value shifted by toZone so that its default-zone fields show another zone's
     * wall clock. toTicks adds the zone and DST offsets back, toZone returns such a value
     * unchanged, toLocal undoes the shift, and formatZoned skips its toUtc step for patterns
     * ending in Z.
     */
    private boolean utcMode = false;
    /**
     * Only the part below one millisecond, as setNanos stores nanos % 1000000; whole milliseconds
     * stay in the calendar. getFullNanos and toTicks combine the two.
     */
    private int nanos;
    
    // default format string
    private static String defaultFormat = "yyyy-MM-dd'T'HH:mm:sszzz";
    /**
     * A plain tag: only setKind, getKind and clone touch it.
     */
    private int kind = 0;
    /**
     * Filled once by initStandardFormats; volatile so that a thread seeing the array also sees all
     * 24 filled entries.
     */
    private static volatile DateFormat[] standardFormats = null;
    /**
     * The GMT zone used when parsing or formatting in UTC and for the non-local calendar of the
     * ticks constructor.
     */
    private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    /**
     * Cache of toJavaPattern results keyed by the unconverted pattern; entries are never removed.
     */
    private static HashMap convertedPatterns = new HashMap(); 
    /**
     * IANA-style ids, plus short ids such as EST, mapped to zone names; filled in
     * initTimeZoneMaps.
     */
    private static HashMap<String, String> ianaToWindows = new HashMap<String, String>();
    /**
     * Zone name to one representative IANA-style id; resolveIanaZone reads it after alias mapping,
     * with exact, case-sensitive keys.
     */
    private static HashMap<String, String> windowsToIana = new HashMap<String, String>();
    /**
     * Alternative zone names mapped to the key used in windowsToIana; resolveIanaZone looks here
     * first.
     */
    private static HashMap<String, String> windowsAliases = new HashMap<String, String>();
    /**
     * Short zone abbreviation to a signed four-digit offset text such as +0530.
     */
    private static HashMap abbreviationOffsets = new HashMap();
    /**
     * One SimpleDateFormat per thread, reused by patternFormat so that repeated parses on a thread
     * do not build a formatter for each pattern.
     */
    private static ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal<SimpleDateFormat>();
    /**
     * The locale threadFormat was built with; a call with another locale makes patternFormat build
     * a new formatter.
     */
    private static ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();
    /**
     * Per-thread map from the raw input length (an Integer key) to a Vector of Java patterns that
     * fully parsed an input of that length; rememberPattern adds to it and parseAnyFormat tries
     * those patterns first.
     */
    private static ThreadLocal<HashMap> threadLengthMap = new ThreadLocal<HashMap>();
    /**
     * SimpleDateFormat patterns tried in order by parseAnyFormat with normalizePattern false; the
     * first that consumes the whole text wins and is cached for that length. Because
     * normalizeDateString cuts or pads a fraction after a time to exactly three digits, the .SSS
     * forms here match fractions of any length.
     */
    protected static final String[] knownPatterns = {
            "yyyy-MM-dd'T'HH:mm:sszzz",
            "yyyyMMdd'T'HHmmss",
            "yyyy-MM-dd'T'HH:mm:ss ZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZ",
            "yyyy-MM-dd'T'HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssZZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HHmmss.SSSZZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HH:mmZZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ",
            "yyyy-MM-dd'T'HH:mmZZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd hh:mm:ss.SSS a",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a Z",
            "yyyy-MM-dd hh:mm:ss a",
            "yyyy-MM-dd hh:mm:ss aZZZZ",
            "yyyy-MM-dd hh:mm:ss aZZZ",
            "yyyy-MM-dd hh:mm:ss aZZ",
            "yyyy-MM-dd hh:mm:ss aZ",
            "MM/dd/yy hh:mm:ss.SSS a",
            "MM/dd/yy hh:mm:ss.SSS aZZZZ",
            "MM/dd/yy hh:mm:ss.SSS aZZZ",
            "MM/dd/yy hh:mm:ss.SSS aZZ",
            "MM/dd/yy hh:mm:ss.SSS aZ",
            "MM/dd/yy HH:mm:ss.SSS a",
            "MM/dd/yy HH:mm:ss.SSS aZZZZ",
            "MM/dd/yy HH:mm:ss.SSS aZZZ",
            "MM/dd/yy HH:mm:ss.SSS aZZ",
            "MM/dd/yy HH:mm:ss.SSS aZ",
            "MM/dd/yy HH:mm:ss a",
            "MM/dd/yy HH:mm:ss aZZZZ",
            "MM/dd/yy HH:mm:ss aZZZ",
            "MM/dd/yy HH:mm:ss aZZ",
            "MM/dd/yy HH:mm:ss aZ",
            "MM/dd/yy hh:mm:ss a",
            "MM/dd/yy hh:mm:ss aZZZZ",
            "MM/dd/yy hh:mm:ss aZZZ",
            "MM/dd/yy hh:mm:ss aZZ",
            "MM/dd/yy hh:mm:ss aZ",
            "MM/dd/yy HH:mm:ss.SSS",
            "MM/dd/yy HH:mm:ss.SSSZZZZ",
            "MM/dd/yy HH:mm:ss.SSSZZZ",
            "MM/dd/yy HH:mm:ss.SSSZZ",
            "MM/dd/yy HH:mm:ss.SSSZ",
            "MM/dd/yy HH:mm:ss",
            "MM/dd/yy HH:mm:ssZZZZ",
            "MM/dd/yy HH:mm:ssZZZ",
            "MM/dd/yy HH:mm:ssZZ",
            "MM/dd/yy HH:mm:ssZ",
            "MM/dd/yy HH:mm",
            "MM/dd/yy",
            "MM/dd/yyyy hh:mm:ss.SSS a",
            "MM/dd/yyyy hh:mm:ss.SSS aZZZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZ",
            "MM/dd/yyyy hh:mm:ss a",
            "MM/dd/yyyy hh:mm:ss a ZZZZ",
            "MM/dd/yyyy hh:mm:ss a ZZZ",
            "MM/dd/yyyy hh:mm:ss a ZZ",
            "MM/dd/yyyy hh:mm:ss a Z",
            "MM/dd/yyyy hh:mm a",
            "MM/dd/yyyy HH:mm:ss.SSS a",
            "MM/dd/yyyy HH:mm:ss.SSS aZZZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZ",
            "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy HH:mm:ss aZZZZ",
            "MM/dd/yyyy HH:mm:ss aZZZ",
            "MM/dd/yyyy HH:mm:ss aZZ",
            "MM/dd/yyyy HH:mm:ss aZ",
            "MM/dd/yyyy HH:mm:ss.SSS",
            "MM/dd/yyyy HH:mm:ss.SSSZZZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZ",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm:ssZZZZ",
            "MM/dd/yyyy HH:mm:ssZZZ",
            "MM/dd/yyyy HH:mm:ssZZ",
            "MM/dd/yyyy HH:mm:ssZ",
            "MM/dd/yyyy HH:mm",
            "MM/dd/yyyy",
            "MMM dd, yyyy",
            "MMM dd yyyy",
            "MMM dd yyyy hh:mma",
            "MMM dd yyyy hh:mmaZZZZ",
            "MMM dd yyyy hh:mmaZZZ",
            "MMM dd yyyy hh:mmaZZ",
            "MMM dd yyyy hh:mmaZ",
            "MMM dd yyyy hh:mm a",
            "MMM dd yyyy hh:mm aZZZZ",
            "MMM dd yyyy hh:mm aZZZ",
            "MMM dd yyyy hh:mm aZZ",
            "MMM dd yyyy hh:mm aZ",
            "MMM dd yyyy h:mm a ZZZ",
            "MMM dd HH:mm",
            "yyyy-MM-dd HH:mm:ss ZZZZ",
            "yyyy-MM-dd HH:mm:ss ZZZ",
            "yyyy-MM-dd HH:mm:ss ZZ",
            "yyyy-MM-dd HH:mm:ss Z",
            "yyyy-MM-dd HH:mm:ssZZZZ",
            "yyyy-MM-dd HH:mm:ssZZZ",
            "yyyy-MM-dd HH:mm:ssZZ",
            "yyyy-MM-dd HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZ",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HHmmss.SSSZZZZ",
            "yyyy-MM-dd HHmmss.SSSZZZ",
            "yyyy-MM-dd HHmmss.SSSZZ",
            "yyyy-MM-dd HHmmss.SSSZ",
            "yyyy-MM-dd HHmmss.SSS",
            "yyyy-MM-dd HH:mmZZZZ",
            "yyyy-MM-dd HH:mmZZZ",
            "yyyy-MM-dd HH:mmZZ",
            "yyyy-MM-dd HH:mmZ",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy-MM-dd z",
            "yyyy/MM/dd HH:mm:ss ZZZ",
            "yyyy/MM/dd HH:mm:ssZZZ",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd'T'HH:mm:ss ZZZ",
            "yyyy/MM/dd'T'HH:mm:ssZZZ",
            "yyyy/MM/dd'T'HH:mm:ss",
            "yyyy/MM/dd",
            "yyyy/MM/dd z",
            "MM-dd-yy HH:mm:ss a",
            "MM-dd-yy HH:mm:ss",
            "MM-dd-yy hh:mmaa",
            "MM-dd-yy HH:mm",
            "MM-dd-yy",
            "MM-dd-yyyy hh:mm:ss a",
            "MM-dd-yyyy HH:mm:ss a",
            "MM-dd-yyyy HH:mm:ss",
            "MM-dd-yyyy HH:mm",
            "MM-dd-yyyy",
            "d-MMM-yy",
            "HH:mm:ss.SSS",
            "HH:mm:ss",
            "HH:mm",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZ",
            "EEE, dd MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZ",
            "EEE, d MMM yy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss Z",
            "EEE dd MMM yyyy HH:mm:ss",
            "EEE, dd MMM yy HH:mm ZZZZ",
            "EEE, dd MMM yy HH:mm ZZZ",
            "EEE, dd MMM yy HH:mm ZZ",
            "EEE, dd MMM yy HH:mm Z",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss",
            "EEE, MMM dd yy HH:mm:ss ZZZ",
            "EEE, MMM dd yy HH:mm:ss ZZ",
            "EEE, MMM dd yy HH:mm:ss Z",
            "EEE, MMM dd yy HH:mm:ss",
            "dd MMM yy HH:mm:ss ZZZ",
            "dd MMM yy HH:mm:ss ZZ",
            "dd MMM yy HH:mm:ss Z",
            "dd MMM yy HH:mm ZZZZ",
            "dd MMM yy HH:mm ZZZ",
            "dd MMM yy HH:mm ZZ",
            "dd MMM yy HH:mm Z",
            "dd MMM yyyy HH:mm:ss ZZZZ",
            "dd MMM yyyy HH:mm:ss ZZZ",
            "dd MMM yyyy HH:mm:ss ZZ",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm ZZZZ",
            "dd MMM yyyy HH:mm ZZZ",
            "dd MMM yyyy HH:mm ZZ",
            "dd MMM yyyy HH:mm Z",
            "EEE MMM d HH:mm:ss ZZZ yyyy",
            "dd.MM.yyyy" 
    };
    /**
     * The map fields are declared above this block, so their initializers have already run and the
     * maps exist when initTimeZoneMaps fills them; a block placed before those declarations would
     * see null.
     */
    static
    {
        initTimeZoneMaps();
    }

    // Start Constructors 
    public DateTimeValue()
    {
        // The current instant, in the default zone.
        calendar = new GregorianCalendar();
        // Every calendar a constructor builds gets a minimal first week of seven days, which
        // getWeekOfYear depends on.
        applyMinDays();
    }

    public DateTimeValue(long ticks)
    {
        // Reads ticks on the ticks scale, not as file time.
        this(ticks, false);
    }

    public DateTimeValue(long ticks, boolean fileTime)
    {
        // The fixed fields only create a calendar in the default zone; setTimeInMillis below
        // replaces them. The millisecond conversion drops the ticks below one millisecond, which
        // setNanos puts back.
        calendar = new GregorianCalendar(2000,0,1,0,0,0);
        applyMinDays();

        if (fileTime)
        {
            // fileTimeToMillis and ticksToMillis differ only in the shift they subtract.
            calendar.setTimeInMillis(fileTimeToMillis(ticks));
            // ticks % 10000000 is the tick count within the current second, at most 9999999, so
            // times 100 still fits an int; setNanos keeps the part below one millisecond. Example:
            // a remainder of 1234567 gives 123456700, stored as 456700, while the 123 ms sit in
            // the calendar.
            setNanos((int)(ticks % 10000000) * 100);
        }
        else
        {
            calendar.setTimeInMillis(ticksToMillis(ticks));
            setNanos((int)(ticks % 10000000) * 100);
        }
    }
    

    /**
     * local true reads the ticks as wall-clock time in the default zone instead of as UTC.
     */
    public DateTimeValue(long ticks, boolean fileTime, boolean local)
    {
        this(ticks, fileTime);

        if (local)
        {
            calendar.setTimeZone(TimeZone.getDefault());
            // Subtracting the raw offset moves the instant so its default-zone fields equal the
            // UTC fields the ticks gave. Example: in a UTC+2 zone without DST, ticks for 12:00
            // give an instant shown locally as 14:00; two hours less shows 12:00.
            addMillis(-1 * TimeZone.getDefault().getRawOffset());
            // The DST savings are subtracted as well when the shifted instant falls in daylight
            // time.
            if (calendar.getTimeZone().inDaylightTime(calendar.getTime()))
                addMillis(-1 * TimeZone.getDefault().getDSTSavings());
        }
        else
        {
            // In GMT the calendar's fields read exactly as the ticks.
            calendar.setTimeZone(gmtZone);
        }
    }

    public DateTimeValue(Date date)
    {
        // No calendar is built here; ensureCalendar builds it on first need.
        source = date;

        // Timestamp.getNanos holds the whole fraction of the second; % 1000000 keeps only the part
        // below a millisecond, since getTime already carries the milliseconds. Example: 123456789
        // gives 456789.
        if (date instanceof Timestamp)
            nanos = ((Timestamp) date).getNanos() % 1000000;
    }

    public DateTimeValue(Date date, boolean utc)
    {
        this(date);
        // utc marks the instant as already shifted to show UTC fields, the form toZone produces.
        utcMode = utc;
    }
    
    public DateTimeValue(int year, int month, int day)
    {
        // month is 1-based here and made 0-based for Calendar; the time is midnight in the default
        // zone.
        calendar = new GregorianCalendar(year, month - 1, day);
        applyMinDays();
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second)
    {
        calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        applyMinDays();
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millis)
    {
        calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        // The six-field constructor has no millisecond argument, so it is set afterwards;
        // otherwise the field stays 0.
        calendar.set(Calendar.MILLISECOND, millis);
        applyMinDays();
    }
    // End Constructors
    
    private static int eraYear(Calendar c)
    {
        // Calendar.YEAR counts upward within each era; for BC the year becomes 1 - y, so 1 BC
        // gives 0 and 2 BC gives -1, the form setCalendarFields turns back.
        int y = c.get(Calendar.YEAR);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC)
            y = 1 - y;
        return y;
    }

    private static Calendar getThreadCalendar()
    {
        // One Calendar per thread, created in the default zone and locale on first use there;
        // calendarMillis clears it before every use.
        Calendar c = threadCalendar.get();
        if (c == null)
        {
            c = Calendar.getInstance();
            threadCalendar.set(c);
        }
        return c;
    }

    private static void setCalendarFields(Calendar c, int y, int mo, int d, int h, int mi, int se, int ms)
    {
        // Inverse of eraYear: 0 becomes 1 BC and -1 becomes 2 BC; positive years are AD.
        if (y <= 0)
        {
            c.set(Calendar.ERA, GregorianCalendar.BC);
            c.set(Calendar.YEAR, 1 - y);
        }
        else
        {
            c.set(Calendar.ERA, GregorianCalendar.AD);
            c.set(Calendar.YEAR, y);
        }
        // Months arrive 1-based.
        c.set(Calendar.MONTH, mo - 1);
        c.set(Calendar.DAY_OF_MONTH, d);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, mi);
        c.set(Calendar.SECOND, se);
        c.set(Calendar.MILLISECOND, ms);
    }

    private static long calendarMillis(int y, int mo, int d, int h, int mi, int se, int ms)
    {
        Calendar c = getThreadCalendar();
        // Clearing drops the fields and computed time left by an earlier call on this thread, so
        // the result depends only on the fields set next.
        c.clear();
        setCalendarFields(c, y, mo, d, h, mi, se, ms);
        // The instant those wall-clock fields name in the thread calendar's zone.
        return c.getTime().getTime();
    }

    /**
     * Reads the date of d in cal's zone and returns midnight of that date in the default zone.
     * Example: with cal in UTC and d at 23:30 UTC, the result is local midnight of that UTC day,
     * whatever the local date is at that instant.
     */
    public static java.sql.Date convertSqlDate(Date d, Calendar cal)
    {
        // Working on a clone keeps setTimeInMillis from changing the caller's calendar.
        Calendar srcCal = (Calendar) cal.clone();
        srcCal.setTimeInMillis(d.getTime());
        long millis = calendarMillis(eraYear(srcCal), srcCal.get(Calendar.MONTH) + 1, srcCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        return new java.sql.Date(millis);
    }

    public static Time convertSqlTime(Time t, Calendar cal)
    {
        Calendar srcCal = (Calendar) cal.clone();
        srcCal.setTimeInMillis(t.getTime());
        // Keeps only the time of day read in cal's zone, placed on the first day of 1970 in the
        // default zone.
        long millis = calendarMillis(1970, 1, 1,
                srcCal.get(Calendar.HOUR_OF_DAY),
                srcCal.get(Calendar.MINUTE),
                srcCal.get(Calendar.SECOND),
                srcCal.get(Calendar.MILLISECOND));
        return new Time(millis);
    }

    public static Timestamp convertTimestamp(Timestamp ts, Calendar cal)
    {
        Calendar srcCal = (Calendar) cal.clone();
        srcCal.setTimeInMillis(ts.getTime());
        // Reads every field in cal's zone and rebuilds the same wall clock in the default zone,
        // keeping BC years through eraYear.
        long millis = calendarMillis(eraYear(srcCal), srcCal.get(Calendar.MONTH) + 1, srcCal.get(Calendar.DAY_OF_MONTH),
                srcCal.get(Calendar.HOUR_OF_DAY),
                srcCal.get(Calendar.MINUTE),
                srcCal.get(Calendar.SECOND),
                srcCal.get(Calendar.MILLISECOND));
        Timestamp tsResult = new Timestamp(millis);
        // Timestamp.setNanos replaces the whole fraction, so the original nanoseconds come back;
        // their millisecond part equals the one just computed.
        tsResult.setNanos(ts.getNanos());
        return tsResult;
    }

    // Start parse methods
    private static HashMap getThreadLengthMap()
    {
        // Created lazily, once per thread; parseAnyFormat and rememberPattern share it.
        if (threadLengthMap.get() == null)
            threadLengthMap.set(new HashMap());
        return threadLengthMap.get();
    }
    public static DateTimeValue parse(String date) throws ParseFailureException
    {
        // Same as parse(date, false, Locale.US).
        return parse(date, false);
    }

    public static DateTimeValue parse(String date, boolean utc) throws ParseFailureException
    {
        return parse(date, utc, Locale.US);
    }

    public static DateTimeValue parse(String date, boolean utc, Locale locale) throws ParseFailureException
    {
        // Every parse overload ends in parseAnyFormat, which throws DateFormatException on null,
        // empty or unreadable text.
        return parseAny(date, utc, locale);
    }

    public static DateTimeValue parseWithPattern(String date, String pattern) throws ParseFailureException
    {
        // Defaults: utc false, normalizePattern true, throwEx true, US locale, respectZ false.
        return parseWithPattern(date, pattern, false);
    }

    public static DateTimeValue parseWithPattern(String date, String pattern, boolean utc) throws ParseFailureException
    {
        return parseWithPattern(date, pattern, utc, true, Locale.US);
    }

    public static DateTimeValue parseWithPattern(String date, String pattern, boolean utc, boolean normalizePattern, Locale locale) throws ParseFailureException
    {
        return parseWithPattern(date, pattern, utc, normalizePattern, true, locale);
    }

    public static DateTimeValue parseWithPattern(String date, String pattern, boolean utc, boolean normalizePattern, boolean throwEx, Locale locale) throws ParseFailureException
    {
        return parseWithPatternFull(date, pattern, utc, normalizePattern, throwEx, locale, false);
    }

    /**
     * Tries each ';'-separated pattern in order and returns the first full match; when none
     * matches it falls back to parse(origDate, utc), which uses the US locale, not the locale
     * passed in. A null date throws NullPointerException at once.
     */
    public static DateTimeValue parseWithPatternFull(String date, String pattern, boolean utc, boolean normalizePattern, boolean throwEx, Locale locale, boolean respectZ) throws ParseFailureException
    {
        // The raw length, before trimming and fraction rewriting, is the cache key, the same
        // length parseAnyFormat looks up.
        int originalLength = date.length();
        String origDate = date;
        // With a pattern given, the trailing offset is rewritten only when the pattern contains Z,
        // as normalizeDateString decides.
        date = normalizeDateString(date, pattern);
        DateTimeValue result = null;
        DateFormatException lastEx = null;

        // With no pattern the loop is skipped and the text goes straight to the fallback.
        if (!SettingsUtil.isNullOrEmpty(pattern))
        {
            String currentPattern;
            String[] patternList = SettingsUtil.split(pattern, true, ';');

            for (int i = 0; i < patternList.length; i++)
            {
                try
                {
                    currentPattern = patternList[i];

                    // Epoch keywords need digit text, optionally with a leading sign; anything
                    // else records an error and moves to the next pattern.
                    if (currentPattern.equals("UNIX") || currentPattern.equals("UNIXMILIS") || currentPattern.equals("TICKS") || currentPattern.equals("FILETICKS"))
                    {
                        // pattern is a digit type but the date is not parsable
                        if (!SettingsUtil.isNumeric(date, true))
                        {
                            if (date.length() > 1 && (date.charAt(0) == '-' || date.charAt(0) == '+'))
                            {
                                if (!SettingsUtil.isNumeric(date.substring(1), true))
                                {
                                    lastEx = new DateFormatException("Error parsing Date value [" + date + "].");
                                    continue;
                                }
                            }
                            else
                            {
                                lastEx = new DateFormatException("Error parsing Date value [" + date + "].");
                                continue;
                            }
                        }

                        double result2 = SettingsUtil.toDouble(date, 0.5);
                        if (result2 != 0.5)
                        {
                            // respectZ goes in as respectOData: true gives a UTC-mode value, false
                            // a default-zone one; a null from an out-of-range number moves on.
                            result = DateTimeValue.parseEpoch(currentPattern, (long) result2, respectZ, origDate, true);
                            if (result != null)
                                return result;
                        }
                        continue;
                    }
                    else if (currentPattern.equals("ODATA"))
                    {
                        // ODATA applies only to text containing Date(; otherwise the next pattern
                        // is tried.
                        if (!SettingsUtil.isNullOrEmpty(date) && date.indexOf("Date(") > -1)
                            return DateTimeValue.parseODataDate(date, false);

                        continue;
                    }


                    // toJavaPattern converts letters such as fff to SSS and tt to aa.
                    if (normalizePattern)
                        currentPattern = DateTimeValue.toJavaPattern(currentPattern);

                    ParsePosition ppos = new ParsePosition(0);
                    // A fresh non-lenient formatter for each pattern, so out-of-range fields such
                    // as a 13th month fail instead of rolling over.
                    SimpleDateFormat formatter = new SimpleDateFormat(currentPattern, locale);
                    formatter.setLenient(false);

                    if (utc)
                    {
                        // With utc the text is read as GMT wall-clock time; otherwise in the
                        // default zone.
                        formatter.setTimeZone(gmtZone);
                    }

                    // parse(String, ParsePosition) returns null instead of throwing; the index
                    // check below discards such a result.
                    result = new DateTimeValue(formatter.parse(date, ppos));

                    // A parse may stop early and still return a date, so the whole text must be
                    // consumed: a 16-character input read with yyyy-MM-dd stops at index 10 and is
                    // rejected.
                    if (date.length() != ppos.getIndex())
                    {
                        result = null;
                        // throwEx only decides whether the failure is recorded in lastEx.
                        if (throwEx)
                            lastEx = new DateFormatException("Error parsing Date value [" + date + "].");
                        else
                        	lastEx = null;
                    }
                    else
                    {
                        // apply milliseconds and nanoseconds if supplied
                        applyFractionalSeconds(result, origDate, currentPattern);
                    }
                    
                    if (result != null)
                    {
                        // The first matching pattern is cached for this raw length, so
                        // parseAnyFormat on this thread tries it early for later inputs of that
                        // length.
                        rememberPattern(originalLength, currentPattern);
                        break;
                    }
                }
                catch (Exception ex)
                {
                    // An invalid pattern or a parse error only moves the loop on to the next
                    // pattern.
                    lastEx = new DateFormatException("Error parsing Date value [" + date + "].");
                }
            }
        }

        // result is non-null only after a full match.
        if (result != null)
            return result;
        else
            return DateTimeValue.parse(origDate, utc);
    }

    public static DateTimeValue parseAny(String date, boolean utc) throws ParseFailureException
    {
        return parseAny(date, utc, Locale.US);
    }

    public static DateTimeValue parseAny(String date, boolean utc, Locale locale) throws ParseFailureException
    {
        return parseAnyFormat(date, utc, locale, true);
    }

    /**
     * Order of attempts: cached patterns for this length, the locale's short date format, a
     * positive integer as file time, knownPatterns, then date-time, date and time styles; each
     * success is cached by length and gets its extra fractional digits applied.
     */
    public static DateTimeValue parseAnyFormat(String date, boolean utc, Locale locale, boolean normalizePattern) throws ParseFailureException
    {
        if (SettingsUtil.isNullOrEmpty(date))
            throw new DateFormatException("The date value is null or empty");

        String origDate = date;
        // The raw length is the cache key, so text differing only in surrounding spaces uses a
        // different entry.
        int originalLength = date.length();
        // A null pattern makes normalizeDateString consider the trailing offset as well as trim
        // and cut or pad the fraction.
        String toCheck = DateTimeValue.normalizeInput(date);
        DateTimeValue result = null;

        // look through the cached patterns that have the same length
        HashMap lengthMap = DateTimeValue.getThreadLengthMap();

        // The int key autoboxes to Integer, the same key type rememberPattern stores.
        if (lengthMap.containsKey(originalLength))
        {
            // Patterns come in the order they first succeeded on this thread. The raw origDate
            // goes in because parseStrictPattern normalizes for itself, and normalizePattern is
            // false since cached patterns are already Java patterns.
            Vector tlist = (Vector)lengthMap.get(originalLength);
            if (tlist != null)
            {
            	for (int i = 0; i < tlist.size(); i++)
            	{
            		String tpattern = (String)tlist.get(i);

	                try
	                {
	                    // A failing cached pattern throws and the next one is tried.
	                    return DateTimeValue.parseStrictPattern(origDate, tpattern, utc, false, locale);
	                }
	                catch (Exception ex)
	                {
	                    // bail
	                }
            	}
            }
        }

        // One ParsePosition serves the default format and the style loops below, which reset it.
        ParsePosition ppos = new ParsePosition(0);

        // try to get a date format and parse the value
        String pattern;
        try
        {
            // Style 3 is DateFormat.SHORT: the locale's short date format, with no time.
            DateFormat formatter = DateTimeValue.defaultDateFormat(locale);
            formatter.setLenient(false);

            if (utc)
            {
                formatter.setTimeZone(gmtZone);
            }

            result = new DateTimeValue(formatter.parse(toCheck, ppos));

            // Text left after the short date, such as a time, rejects this attempt.
            if (toCheck.length() != ppos.getIndex())
            {
                result = null;
            }
            else
            {
                // we got a result, save its pattern and apply fractional seconds
                pattern = ((SimpleDateFormat)formatter).toPattern();
                // toPattern gives the locale pattern that matched, so later inputs of the same
                // length try it from the cache.
                rememberPattern(originalLength, pattern);
                applyFractionalSeconds(result, origDate, pattern);
                return result;
            }
        }
        catch (Exception ex)
        {
            // bail
        }

        // try an epoch value
        try
        {
            // Only whole integers count, and a positive one is read as file-time ticks of 100 ns;
            // zero, negatives and toLong's failure value -1 fall through.
            if (SettingsUtil.isInteger(toCheck))
            {
                long result2 = SettingsUtil.toLong(toCheck, -1L);

                if (result2 > 0)
                    return new DateTimeValue(result2, true);
            }
        }
        catch (Exception e)
        {
            // bail
        }

        // try a collection of know parsing patterns
        for (int i = 0; i < knownPatterns.length; i++)
        {
            try
            {
                // Each known pattern either fully matches or throws; the first match returns and
                // is remembered for this length.
                return DateTimeValue.parseStrictPattern(origDate, knownPatterns[i], utc, false, locale);
            }
            catch (Exception ex)
            {
                // bail
            }
        }

        // try variations of different DateFormats
        for (int j = 3; j >= 0; j--)
        {
            for (int i = 3; i >= 0; i--)
            {
                // j is the date style and i the time style, each from 3 (SHORT) down to 0 (FULL),
                // so 16 combinations run, shortest forms first.
                DateFormat formatter = DateFormat.getDateTimeInstance(j, i, locale);
                formatter.setLenient(false);
                // ppos is shared by every attempt, so its index is reset; otherwise parsing would
                // start where the last attempt stopped.
                ppos.setIndex(0);

                if (utc)
                    formatter.setTimeZone(gmtZone);

                result = new DateTimeValue(formatter.parse(toCheck, ppos));

                if (toCheck.length() == ppos.getIndex())
                {
                    pattern = ((SimpleDateFormat)formatter).toPattern();
                    rememberPattern(originalLength, pattern);
                    applyFractionalSeconds(result, origDate, pattern);
                    return result;
                }
                else
                {
                    result = null;
                }
            }
        }

        for (int j = 3; j >= 0; j--)
        {
            // Date styles alone, again from SHORT to FULL.
            DateFormat formatter = DateFormat.getDateInstance(j, locale);
            formatter.setLenient(false);
            ppos.setIndex(0);

            if (utc)
                formatter.setTimeZone(gmtZone);

            result = new DateTimeValue(formatter.parse(toCheck, ppos));

            if (toCheck.length() == ppos.getIndex())
            {
                pattern = ((SimpleDateFormat)formatter).toPattern();
                rememberPattern(originalLength, pattern);
                applyFractionalSeconds(result, origDate, pattern);
                return result;
            }
            else
            {
                result = null;
            }
        }

        for (int j = 3; j >= 0; j--)
        {
            // Time styles alone; a match carries only a time of day.
            DateFormat formatter = DateFormat.getTimeInstance(j, locale);
            formatter.setLenient(false);
            ppos.setIndex(0);

            if (utc)
                formatter.setTimeZone(gmtZone);

            result = new DateTimeValue(formatter.parse(toCheck, ppos));

            if (toCheck.length() == ppos.getIndex())
            {
                pattern = ((SimpleDateFormat)formatter).toPattern();
                rememberPattern(originalLength, pattern);
                applyFractionalSeconds(result, origDate, pattern);
                return result;
            }
            else
            {
                result = null;
            }
        }

        // Every failed attempt above sets result to null, so reaching here always throws.
        if (result == null)
            throw new DateFormatException("Error parsing Date value [" + origDate + "].");
        else
            return result;
    }

    /**
     * Delegates to parseStrictPattern with the US locale; there is no fallback, so a mismatch
     * throws DateFormatException.
     */
    public static DateTimeValue parseWithPatternLenient(String date, String pattern, boolean utc, boolean normalizePattern) throws Exception
    {
        return parseStrictPattern(date, pattern, utc, normalizePattern, Locale.US);
    }

    /**
     * Tries one pattern and throws if it does not consume the whole normalized text; unlike the
     * other parse methods it never falls back. It uses this thread's shared formatter from
     * patternFormat.
     */
    public static DateTimeValue parseStrictPattern(String date, String pattern, boolean utc, boolean normalizePattern, Locale locale) throws ParseFailureException
    {
        int originalLength = date.length();
        DateTimeValue result = null;
        String origDate = date;
        date = normalizeDateString(date, pattern);
        if (normalizePattern)
            pattern = DateTimeValue.toJavaPattern(pattern);

        // patternFormat has just set the default zone; utc swaps in GMT below.
        SimpleDateFormat formatter = patternFormat(pattern,locale);
        formatter.setLenient(false);

        ParsePosition ppos = new ParsePosition(0);

        if (utc)
        {
            formatter.setTimeZone(gmtZone);
        }
        else
        {
            // retrieve what the system time zone is
            if (formatter.getTimeZone().equals(gmtZone))
                formatter.setTimeZone(TimeZone.getDefault());
        }

        result = new DateTimeValue(formatter.parse(date, ppos));

        // A partial match throws, so a caller's loop can move to its next pattern.
        if (date.length() != ppos.getIndex())
        {
            result = null;
            throw new DateFormatException("Error parsing Date value [" + date + "].");
        }
        else
        {
            // apply milliseconds and nanoseconds if supplied
            applyFractionalSeconds(result, origDate, pattern);
        }

        // Cached only after success, under the raw length.
        rememberPattern(originalLength, pattern);

        return result;
    }

    /**
     * Keys are raw text lengths; patterns are appended in order of first success, never twice and
     * never removed, and the map is per thread so no locking is needed. Example: once yyyy-MM-dd
     * matched a 10-character text, any later 10-character text on this thread tries it first.
     */
    private static void rememberPattern(int originalLength, String pattern)
    {
        HashMap lengthMap = getThreadLengthMap();

        if (!lengthMap.containsKey(originalLength))
        {
            Vector patternList = new Vector();
            patternList.add(pattern);
            lengthMap.put(originalLength, patternList);
        }
        else
        {
            Vector patternList = (Vector)lengthMap.get(originalLength);
            if (!patternList.contains(pattern))
                patternList.add(pattern);
        }
    }
    
    private static SimpleDateFormat defaultDateFormat(Locale locale)
    {
    	// A new short date formatter each call, so callers may change its zone freely.
    	SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateInstance(3, locale);
        formatter.setLenient(false);

        return formatter;
    }
    
    /**
     * Returns this thread's single SimpleDateFormat, rebuilt only when there is none or the locale
     * differs, and given the pattern only when it differs from the current one. The zone is reset
     * to the default each call because an earlier caller may have left GMT set. Callers get the
     * shared instance, so the next call on the thread changes it; formatZoned clones it before
     * adjusting.
     */
    private static SimpleDateFormat patternFormat(String pattern, Locale locale)
    {
    	SimpleDateFormat formatter = (SimpleDateFormat)threadFormat.get();
    	
    	Locale loc = (Locale)threadLocale.get();
    	
    	// loc is null only while formatter is null, and that case is caught first.
    	if (formatter == null || !loc.equals(locale))
    	{
            formatter = (SimpleDateFormat)DateFormat.getDateInstance(3, locale);
	        formatter.setLenient(false);

	        threadFormat.set(formatter);
	        threadLocale.set(locale);
    	}
    	
        formatter.setTimeZone(TimeZone.getDefault());
    	if (!formatter.toPattern().equals(pattern))	
    		formatter.applyPattern(pattern);
        
        return formatter;
    }

    public static DateTimeValue parseAnyOf(String date, String[] patternList, boolean utc, boolean normalizePattern, boolean throwEx, Locale locale,
    		boolean respectOData, boolean checkRange) throws ParseFailureException
    {
    	// Same as parseAnyOfFull with fulldates true.
    	return parseAnyOfFull(date, patternList, utc, normalizePattern, throwEx, locale, respectOData, checkRange, true);
    }
    
    /**
     * Tries an array of patterns, including the UNIX_17 keyword that parseWithPatternFull does not
     * know, and with no match falls back to parseAnyFormat, passing fulldates as its
     * normalizePattern argument.
     */
    public static DateTimeValue parseAnyOfFull(String date, String[] patternList, boolean utc, boolean normalizePattern, boolean throwEx, Locale locale,
                                             boolean respectOData, boolean checkRange, boolean fulldates) throws ParseFailureException
    {    	
    	int originalLength = date.length();
        String origDate = date;
        // Normalized with a null pattern, so the trailing offset is rewritten whatever the listed
        // patterns are; origDate stays raw for the cache key and the fraction digits.
        String toCheck = DateTimeValue.normalizeInput(date);
        DateTimeValue result = null;

        // A null list goes straight to the fallback.
        if (patternList != null)
        {
            for (int i = 0; i < patternList.length; i++)
            {
                try
                {
                    String pattern = patternList[i];

                    if (pattern.equals("UNIX") || pattern.equals("UNIXMILIS") || pattern.equals("UNIX_17") || pattern.equals("TICKS") || pattern.equals("FILETICKS"))
                    {
                        // A sign is allowed: for -123 the digits after the first character are
                        // checked.
                        boolean isDigits = SettingsUtil.isNumeric(toCheck, true);

                        if (!isDigits && toCheck.length() > 1 && (toCheck.indexOf('-') == 0 || toCheck.indexOf('+') == 0))
                            isDigits = SettingsUtil.isNumeric(toCheck.substring(1), true);

                        if (!isDigits)
                            continue;

                        // compute a value if the date is an epoch 
                        try
                        {
                            // -1 is toLong's failure value, so the literal -1 is skipped too.
                            long result2 = SettingsUtil.toLong(toCheck, -1L);

                            if (result2 == -1)
                                continue;

                            // null when the number is out of range for this keyword; the next
                            // pattern is then tried.
                            result = DateTimeValue.parseEpoch(pattern, result2, respectOData, origDate, checkRange);

                            if (result == null)
                                continue;

                            return result;
                        }
                        catch (ParseFailureException e)
                        {
                        	// try a floating point value
                            double result2 = SettingsUtil.toDouble(toCheck, 0.5);
                            // When toLong throws, the text is read as a double and cast to long,
                            // with 0.5 as the failure value.
                            if (result2 != 0.5)
                            {
	                            result = DateTimeValue.parseEpoch(pattern,  (long)result2, respectOData, origDate, checkRange);
	                            
	                            if (result != null)
	                            	return result;
                            }
                        }

                        continue;
                    }
                    else if (pattern.equals("ODATA"))
                    {
                        if (!SettingsUtil.isNullOrEmpty(toCheck) && toCheck.indexOf("Date(") > -1)
                            return DateTimeValue.parseODataDate(toCheck, false);

                        continue;
                    }


                    if (normalizePattern)
                        pattern = DateTimeValue.toJavaPattern(pattern);

                    // This thread's shared formatter; its zone is set just below for this call.
                    SimpleDateFormat sdf = patternFormat(pattern, locale);

	                ParsePosition ppos = new ParsePosition(0);
	
	                if (utc)
	                {
	                    sdf.setTimeZone(gmtZone);
	                }
	                else if (sdf.getTimeZone().equals(gmtZone))
                    {
                        // retrieve what the system time zone is
                        sdf.setTimeZone(TimeZone.getDefault());
                    }
	                
	                result = new DateTimeValue(sdf.parse(toCheck, ppos));

                    // Partial matches are dropped, as in the other parse loops.
                    if (ppos.getIndex() != toCheck.length())
	                {
	                	result = null;
	                }
	                else
	                {
	                    applyFractionalSeconds(result, origDate, pattern);
	                }
	                
	                if (result != null)
	                {
	                    // Cached under the raw length; the loop stops at the first match.
	                    rememberPattern(originalLength, pattern);
	                	break;
	                }
                }
                catch (Exception ex)
                {
                	// Any exception clears result, so a value from a failed step is never
                	// returned.
                	result = null;
                }
            }
        }
        
        if (result == null)
        	// fall back to default
        	return parseAnyFormat(origDate, utc, locale, fulldates);
        else
        	return result;
    }
    
    /**
     * Builds a value from a number for an epoch keyword; with checkRange each keyword accepts only
     * its own magnitude: UNIX below 10^10 seconds, UNIXMILIS below 10^13 ms, UNIX_17 below 10^17,
     * TICKS above 5*10^17, FILETICKS between 5*10^16 and 2*10^17. Outside that range, or for any
     * other keyword, it returns null. respectOData true gives a UTC-mode value, false a
     * default-zone one.
     */
    public static DateTimeValue parseEpoch(String pattern, long epoch, boolean respectOData, String origDate, boolean checkRange) throws ParseFailureException
    {
    	DateTimeValue result = null;
    	
    	if (pattern.equals("UNIX") && (!checkRange || epoch < 10000000000L))
        {
            // epoch arrives as whole seconds; decimals are read back from origDate below.
            result = DateTimeValue.fromUnixSeconds(epoch, !respectOData);

            // format millis
            boolean isEPower = (origDate.contains("E") || origDate.contains("e"));

        	// apply milliseconds and nanoseconds if supplied (UNIX with decimals: seconds.)
            if (!respectOData && !isEPower && origDate.indexOf('.') == origDate.length() - 8)
            {
                // Applies only when the text has exactly seven digits after the point and no
                // exponent: digits one to three add milliseconds, digits four to seven times 100
                // become nanoseconds. Example: text ending in .1234567 adds 123 ms and sets 456700
                // ns.
                result.addMillis(SettingsUtil.toInt(origDate.substring(origDate.length() - 7, origDate.length() - 4)));
                result.setNanos(SettingsUtil.toInt(origDate.substring(origDate.length() - 4)) * 100);
            }
        }
        else if (pattern.equals("UNIXMILIS") && (!checkRange || epoch < 10000000000000L))
        {
            // Milliseconds since the Unix epoch, used as given.
            result = DateTimeValue.fromUnixMillis(epoch, !respectOData);
        }
        else if (pattern.equals("UNIX_17") && (!checkRange || epoch < 100000000000000000L))
        {
            // UNIX_17 counts 100-ns units since the Unix epoch, so dividing by 10000 gives
            // milliseconds; the part below one millisecond is dropped.
            result = DateTimeValue.fromUnixMillis(epoch / 10000L, !respectOData);
        }
        else if (pattern.equals("TICKS") && (!checkRange || epoch > 500000000000000000L))
        {
            // Ticks on the ticks scale, read by the ticks constructor.
            result = DateTimeValue.fromTicks(epoch, !respectOData);
        }
        else if (pattern.equals("FILETICKS") && (!checkRange || (epoch > 50000000000000000L && epoch < 200000000000000000L)))
        {
            // File-time ticks; the result stays in the default zone.
            result = new DateTimeValue(epoch, true);
        }
        
        return result;
    }
	
	
    /**
     * Sets nanos from digits four to nine after the last '.' or ',' of the raw text, since the
     * parsed pattern already took the first three as milliseconds. Runs only for patterns
     * containing .S or ,S, or for UNIX. Example: .1234567 skips 123, reads 4567 and scales it to
     * 456700; .12 or .123 leave nanos unchanged.
     */
    public static void applyFractionalSeconds(DateTimeValue result, String date, String pattern) throws ParseFailureException
    {
        int nanosp = 0;
        int mlen = 3;
        int nlen = 6;

        if (pattern.indexOf(".S") > -1 || pattern.indexOf(",S") > -1 || pattern.equals("UNIX"))
        {

            // The later separator wins, so 10:00:00,5 is read like 10:00:00.5.
            int i = Math.max(date.lastIndexOf('.'), date.lastIndexOf(','));

            if (date != null && i > -1)
            {
                for (i++; i < date.length(); i++)
                {
                    char c = date.charAt(i);

                    // The first non-digit, such as a zone, ends the fraction.
                    if (!(c >= '0' && c <= '9'))
                        break;

                    // the first three digits are milliseconds and are skipped
                    if (mlen > 0)
                    {
                        mlen--;
                    } 
                    else if (nlen > 0)
                    {
                        nlen--;
                        // Up to six digits accumulate as a decimal number.
                        nanosp = (nanosp * 10) + (c - 48);
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }

        // if ticks are present, add to millis
        if (nlen < 6 && nanosp != 0)
        {
            // Pads to six digits: 4567 read with two places left becomes 456700.
            while (nlen > 0)
            {
                nlen--;
                nanosp *= 10;
            }

            // A fraction of zeros after the milliseconds leaves nanos untouched.
            result.setNanos(nanosp);
        }
    }
    
    // Start static date operations
    public static DateTimeValue now()
    {
        // The current instant in the default zone, as the no-argument constructor gives.
        return new DateTimeValue();
    }

    public static DateTimeValue nowUtc()
    {
        // The current instant shifted by toUtc into a UTC-mode value.
        return new DateTimeValue().toUtc();
    }

    public static boolean isLeapYear(int year) throws ParseFailureException
    {
        // Only years 1 to 9999 are accepted; others throw.
        if (year < 1 || year > 9999)
            throw new DateFormatException("The year is out of range. (0 < year < 9999)");

        if (year % 4 != 0)
            return false;

        // Century years are leap years only when divisible by 400: 2000 is, 1900 is not.
        if (year % 100 == 0)
            return (year % 400 == 0);

        return true;
    }
    // End static date operations

    // Start instance manipulation methods
    public void addDays(int days)
    {
        ensureCalendar();
        // Calendar.add carries into months and years, unlike roll.
        calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    public void addHours(int hours)
    {
        ensureCalendar();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    public void addMillis(int millis)
    {
        ensureCalendar();
        calendar.add(Calendar.MILLISECOND, millis);
    }

    public void addMillisLong(long millis)
    {
        ensureCalendar();

        // Calendar.add takes an int, so a long is applied in chunks of at most Integer.MAX_VALUE.
        // Example: 5000000000 ms goes in as 2147483647, 2147483647 and 705032706.
        while (millis > Integer.MAX_VALUE)
        {
            calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            millis -= Integer.MAX_VALUE;
        }

        while (millis < Integer.MIN_VALUE)
        {
            calendar.add(Calendar.MILLISECOND, Integer.MIN_VALUE);
            // Subtracting Integer.MIN_VALUE adds 2^31, moving millis toward zero.
            millis -= Integer.MIN_VALUE;
        }

        calendar.add(Calendar.MILLISECOND, (int) millis);
    }

    public void addMinutes(int minutes)
    {
        ensureCalendar();
        calendar.add(Calendar.MINUTE, minutes);
    }

    public void addMonths(int months)
    {
        ensureCalendar();
        // Calendar.add keeps the day inside the new month, so day 31 plus one month gives the last
        // day of a shorter month.
        calendar.add(Calendar.MONTH, months);
    }

    public void addSeconds(int seconds)
    {
        ensureCalendar();
        calendar.add(Calendar.SECOND, seconds);
    }

    public void addSecondsLong(long seconds)
    {
        ensureCalendar();
        // The same chunking as addMillisLong, in seconds.
        while (seconds > Integer.MAX_VALUE)
        {
            calendar.add(Calendar.SECOND, Integer.MAX_VALUE);
            seconds -= Integer.MAX_VALUE;
        }

        while (seconds < Integer.MIN_VALUE)
        {
            calendar.add(Calendar.SECOND, Integer.MIN_VALUE);
            seconds -= Integer.MIN_VALUE;
        }

        calendar.add(Calendar.SECOND, (int) seconds);
    }

    public void setNanos(int nanos)
    {
        // Only the sub-millisecond part is kept; whole milliseconds must go through the calendar,
        // for example with addMillis.
        this.nanos = nanos % 1000000;
    }

    public int getFullNanos()
    {
        // The fraction of the second in nanoseconds: 123 ms and 456700 ns give 123456700.
        return (getMillisecond() * 1000000) + nanos;
    }

    public void addYears(int years)
    {
        ensureCalendar();
        // A year added to a 29th of February gives the 28th when the new year has no such day.
        calendar.add(Calendar.YEAR, years);
    }
    // End instance manipulation methods

    // Start equality and comparison methods
    public int compareTo(DateTimeValue otherDate)
    {
        ensureCalendar();
        otherDate.ensureCalendar();
        // Compares the calendar instants only; nanos and utcMode play no part.
        return this.calendar.compareTo(otherDate.calendar);
    }

    public boolean isEqualTo(DateTimeValue otherDate)
    {
        ensureCalendar();
        otherDate.ensureCalendar();
        // Calendar.equals also compares zone and calendar settings, so the same instant held in
        // two zones is unequal.
        return calendar.equals(otherDate.calendar);
    }

    @Override
    public boolean equals(Object check)
    {
        if (check instanceof DateTimeValue)
            return this.isEqualTo((DateTimeValue) check);
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit tick value into 32 bits by XOR of its halves; ticks include nanos /
        // 100.
        long ticks = toTicks();
        return (int) (ticks >>> 32) ^ (int) ticks;
    }
    // End equality and comparison methods

    // Start calculations
    /*
    * interval
    *    0 - days
    *    1 - hours
    *    2 - minutes
    *    3 - seconds
    *    4 - milliseconds
    *    5 - weeks
    *    6 - months
    *    7 - quarters
    *    8 - years
    */

    public long dateDiff(DateTimeValue otherDate, int interval) throws DateFormatException
    {
        // Both sides get calendars first, since some branches read calendar fields directly.
        ensureCalendar();
        otherDate.ensureCalendar();

        // Taken through toTicks, so utcMode values are shifted back before subtracting; the sign
        // is this minus the other.
        long millis = this.toUnixMillis() - otherDate.toUnixMillis();
        switch (interval)
        {
            case 0:

                // calendar days: the wall-clock difference, so that a 23- or 25-hour day counts as one
                millis = this.calendar.getTimeInMillis() + this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET)
                        - otherDate.calendar.getTimeInMillis() - otherDate.calendar.get(Calendar.ZONE_OFFSET) - otherDate.calendar.get(Calendar.DST_OFFSET);
                // Integer division truncates toward zero: 47 wall-clock hours give 1 day, and -47
                // hours give -1.
                return (millis / 86400000);

            case 1:

                // Truncated: 1 h 59 min gives 1, -90 min gives -1.
                return (millis / 3600000);

            case 2:

                return (millis / 60000);

            case 3:

                return (millis / 1000);

            case 4:

                return (millis);

            case 5:

                // Each side's DST state in the default zone; an hour is added or removed so a DST
                // change between them does not alter the week count.
                boolean fromDst = TimeZone.getDefault().inDaylightTime(this.getJavaDate());
                boolean toDst = TimeZone.getDefault().inDaylightTime(otherDate.getJavaDate());

                if (fromDst && !toDst)
                    millis += 3600000;
                else if (!fromDst && toDst)
                    millis -= 3600000;

                // Full weeks, plus one when the weekdays show a Sunday boundary was crossed.
                // Example: from a Friday (5) to the Monday (1) ten days later, 10 days give 1 full
                // week and 1 < 5 adds one, so 2.
                if (millis > 0)

                    if (this.getDayOfWeekIndex() < otherDate.getDayOfWeekIndex())
                        return (millis / 604800000) + 1;
                    else
                        return (millis / 604800000);

                else if (millis < 0)

                    if (this.getDayOfWeekIndex() > otherDate.getDayOfWeekIndex())
                        return (millis / 604800000) - 1;
                    else
                        return (millis / 604800000);

                else

                    return 0;

            case 6:

                // Uses only month and year fields; days are ignored, so the last day of one month
                // and the first of the next differ by 1.
                return (this.getMonth() - otherDate.getMonth()) + (this.getYear() - otherDate.getYear()) * 12;

            case 7:

                // Quarters from getQuarter, plus four for each year of difference.
                return this.getQuarter() - otherDate.getQuarter() + (this.getYear() - otherDate.getYear()) * 4;

            case 8:

                // Year fields only, whatever the months.
                return (this.getYear() - otherDate.getYear());

            default:

                // Codes outside 0 to 8 throw.
                throw new DateFormatException("An unsupported interval type was specified.");
        }
    }
    // End calculations
    // Start formatting
    /*
    * Standard patterns
    * d - short date
    * D - full date
    * f - full date, short time
    * F - full date, medium time
    * g - short date, short time
    * G - short date, medium time
    * r - RFC 1123 date in GMT
    * s - sortable date/time
    * t - short time
    * T - medium time
    * u - universal sortable date/time
    * U - full date, medium time in GMT
    */
    public String format(String formatPattern)
    {
        // Local time, US locale, custom patterns allowed.
        return format(formatPattern, false);
    }

    public String formatWith(String formatPattern, boolean treatAsUtc, Locale locale)
    {
        return format(formatPattern, treatAsUtc, true, locale);
    }

    public String format(String originalPattern, boolean treatAsUtc, boolean allowCustomPattern, Locale customPatternLocale)
    {
        return formatZoned(originalPattern, treatAsUtc, allowCustomPattern, customPatternLocale, null);
    }

    /**
     * Picks a formatter from the pattern, chooses the zone and the value to print, then formats.
     * One-letter codes use shared standard formats; UNIX, UNIXMILIS and file return numbers;
     * anything else is a custom pattern when allowed. A timeZone that resolves decides the output
     * zone ahead of treatAsUtc.
     */
    public String formatZoned(String originalPattern, boolean treatAsUtc, boolean allowCustomPattern, Locale customPatternLocale, String timeZone)
    {
        // A null or empty pattern gives defaultFormat; on paths that allow custom patterns its zzz
        // becomes ZZZ through toJavaPattern and then a +hh:mm offset below.
        if (SettingsUtil.isNullOrEmpty(originalPattern))
            originalPattern = defaultFormat;

        String formatPattern = originalPattern;

        boolean converted = false;
        DateFormat formatter = null;
        DateTimeValue adjDate = null;

        // ensureCalendar runs before formatting, so this value prints from its calendar.
        initStandardFormats();
        ensureCalendar();

        // Standard codes index into standardFormats, whose entries use the default locale, not
        // customPatternLocale; initStandardFormats shows the style behind each index.
        if (formatPattern.equals("d") || formatPattern.equalsIgnoreCase("short"))
            formatter = standardFormats[16];
        else if (formatPattern.equals("D") || formatPattern.equalsIgnoreCase("full"))
            formatter = standardFormats[19];
        else if (formatPattern.equals("f"))
            formatter = standardFormats[12];
        else if (formatPattern.equals("F"))
            formatter = standardFormats[13];
        else if (formatPattern.equals("g"))
            formatter = standardFormats[0];
        else if (formatPattern.equals("G"))
            formatter = standardFormats[1];
        else if (formatPattern.equalsIgnoreCase("r"))
        {
            // RFC-style text with English names; treatAsUtc forces GMT.
            formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.ENGLISH));
            treatAsUtc = true;
        }
        else if (formatPattern.equals("s"))
            formatter = patternFormat("yyyy-MM-dd'T'HH:mm:ss", customPatternLocale);
        else if (formatPattern.equals("t"))
            formatter = standardFormats[20];
        else if (formatPattern.equals("T"))
            formatter = standardFormats[21];
        else if (formatPattern.equals("u"))
        {
            // The Z is literal and treatAsUtc gives GMT fields, so the text ends in Z without an
            // offset.
            formatter = patternFormat("yyyy-MM-dd HH:mm:ss'Z'", customPatternLocale);
            treatAsUtc = true;
        }
        else if (formatPattern.equals("U"))
        {
            // The same format as F, printed in GMT.
            formatter = standardFormats[13];
            treatAsUtc = true;
        }
        else
        {
            if (SettingsUtil.textEquals(formatPattern, "UNIX"))
                return toUnixSeconds() + "";
            else if (SettingsUtil.textEquals(formatPattern, "UNIXMILIS"))
                return toUnixMillis() + "";
            else if (formatPattern.toLowerCase().equals("file"))
                return SettingsUtil.toText(DateTimeValue.millisToFileTime(toUnixMillis(), this.nanos / 100));
            else if (allowCustomPattern)
            {
                // toJavaPattern maps letters such as fff and tt to Java ones; its result is
                // cached.
                formatPattern = toJavaPattern(originalPattern);

                // For a pattern ending in Z the offset letters are cut from the first Z and
                // replaced by a literal 'Z', and the value goes through toUtc unless already in
                // UTC mode. Example: yyyy-MM-dd HH:mm:ssZ converts to ...ssZZZ and then to
                // yyyy-MM-dd HH:mm:ss'Z'.
                if (originalPattern.endsWith("Z"))
                {
                    // add UTC flag to format if Z is present
                    converted = true;
                    // indexOf finds the first Z, so anything after it in the pattern is dropped as
                    // well.
                    formatPattern = formatPattern.substring(0, formatPattern.indexOf('Z')) + "'Z'";

                    if (!this.utcMode)
                    {
                        adjDate = this.toUtc();
                        converted = true;
                    }
                }
            }

            // if the user has defined a nanoseconds place holder for the pattern replace it with millis + nanos
            if (formatPattern.contains(".S"))
            {
                // Finds the longest run of .S up to nine S and replaces it with literal digits,
                // since SimpleDateFormat's S gives only milliseconds. The digits are milliseconds
                // then nanos, cut to the run's length: with 123 ms and 456700 ns, .SSSSSSS becomes
                // .1234567 and .SS becomes .12, cut rather than rounded.
                String nplace = ".SSSSSSSSS";

                // A single .S still counts, since nplace stops shrinking at length 2.
                while (nplace.length() > 1 && !formatPattern.contains(nplace))
                    nplace = nplace.substring(0, nplace.length() - 1);

                if (nplace.length() > 1)
                {
                    String millisn = String.format("%03d", this.getMillisecond()) + String.format("%06d", this.nanos);
                    formatPattern = formatPattern.replace(nplace, "." + millisn.substring(0, nplace.length() - 1));
                }
            }

            // we can assume that the format pattern is custom
            // if a locale is specified we need to initialize from scratch; if none, then US
            if (customPatternLocale != null)
                formatter = new SimpleDateFormat(formatPattern, customPatternLocale);
            else
                formatter = DateTimeValue.patternFormat(formatPattern, Locale.US);
        }


        // the standard formats are shared by all threads: set the zone on a copy and format with it
        formatter = (DateFormat)formatter.clone();
        // The clone's zone before any change.
        TimeZone tz = formatter.getTimeZone();

        if (converted && formatPattern.equals("u"))
        {
            adjDate = toLocal();
        }
        else if (!SettingsUtil.isNullOrEmpty(timeZone))
        {
            try
            {
                tz = formatter.getTimeZone();
                // resolveTimeZone accepts ids TimeZone knows and names found in the zone maps.
                formatter.setTimeZone(DateTimeValue.resolveTimeZone(timeZone));
            }
            catch (Exception e)
            {
                // unresolvable zones leave the formatter's zone unchanged
            }
        }
        else if (!converted && treatAsUtc)
        {
            // treatAsUtc prints GMT fields, unless the Z path already converted the value with
            // toUtc.
            formatter.setTimeZone(DateTimeValue.gmtZone);
        }
        else if (calendar.getTimeZone().equals(DateTimeValue.gmtZone))
        {
            // A calendar already in GMT, as the ticks constructor with local false leaves it,
            // prints in GMT instead of the formatter's default zone.
            formatter.setTimeZone(DateTimeValue.gmtZone);
        }
        String result;
        // adjDate from toUtc holds UTC fields in a Date read in the default zone, so printing it
        // without a GMT zone shows the UTC wall clock.
        if (adjDate != null)
        {
            if (adjDate.source != null)
                result = formatter.format(adjDate.source);
            else
                result = formatter.format(adjDate.calendar.getTime());
        }
        else if (source != null)
        {
            result = formatter.format(source);
        }
        else
        {
            result = formatter.format(this.calendar.getTime());
        }
        if (tz != null)
            formatter.setTimeZone(tz);

        // SimpleDateFormat's Z prints +hhmm; a colon goes in before the last two characters, so
        // +0200 becomes +02:00.
        if (formatPattern.endsWith("zzz") || formatPattern.endsWith("ZZZ"))
        {
            int len = result.length();
            result = result.substring(0, len - 2) + ":" + result.substring(len - 2);
        }

        return result;

    }

    public String format(String formatPattern, boolean treatAsUtc)
    {
        // US locale, custom patterns allowed.
        return formatWith(formatPattern, treatAsUtc, Locale.US);
    }
    
    @Override
    public String toString()
    {
        // The default pattern in local time, ending in a +hh:mm offset.
        return format(defaultFormat);
    }

    public DateTimeValue toUtc()
    {
        return toZone(null);
    }

    /**
     * Shifts the instant so that default-zone fields read another zone's wall clock and marks the
     * result utcMode. With null the zone is GMT: its fields go into a Timestamp, whose field
     * constructor reads them in the default zone. Example: in a UTC+2 zone, an instant shown
     * locally as 12:00 gives a value shown locally as 10:00.
     */
    public DateTimeValue toZone(Object zone)
    {
        // A value already shifted is returned as it is, not shifted twice.
        if (utcMode)
            return this;

        ensureCalendar();

        Calendar adjCalendar = Calendar.getInstance();
        Date tempDate;

        if (zone == null)
        {
            adjCalendar.setTimeZone(gmtZone);
            adjCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
            // Timestamp takes years from 1900, a 0-based month and nanoseconds, hence the - 1900
            // and the * 1000000.
            tempDate = new Timestamp(adjCalendar.get(Calendar.YEAR) - 1900,
                    adjCalendar.get(Calendar.MONTH),
                    adjCalendar.get(Calendar.DAY_OF_MONTH),
                    adjCalendar.get(Calendar.HOUR_OF_DAY),
                    adjCalendar.get(Calendar.MINUTE),
                    adjCalendar.get(Calendar.SECOND),
                    adjCalendar.get(Calendar.MILLISECOND) * 1000000);
        }
        else
        {
            // zone must be a TimeZone; other objects throw ClassCastException here.
            adjCalendar.setTimeZone((TimeZone)zone);
            adjCalendar.setTime(this.calendar.getTime());
            // Subtracting that zone's offset at the instant moves the instant by the zone's
            // distance from UTC.
            adjCalendar.add(Calendar.MILLISECOND, -(adjCalendar.get(Calendar.ZONE_OFFSET) + adjCalendar.get(Calendar.DST_OFFSET)));
            tempDate = adjCalendar.getTime();
        }

        DateTimeValue result = new DateTimeValue(tempDate, true);

        // Nanos carry over; the Date constructor keeps only the Timestamp's sub-millisecond part,
        // which is zero here.
        if (nanos > 0)
            result.setNanos(nanos);

        return result;
    }

    public DateTimeValue toLocal()
    {
        // Only utcMode values are shifted back; others are returned as they are.
        if (!utcMode)
            return this;

        ensureCalendar();

        Calendar adjCalendar = Calendar.getInstance();
        adjCalendar.setTimeZone(TimeZone.getDefault());
        adjCalendar.setTime(this.calendar.getTime());

        // Adds the default zone and DST offsets, undoing the subtraction toZone(null) made.
        adjCalendar.add(Calendar.MILLISECOND, adjCalendar.get(Calendar.ZONE_OFFSET) + adjCalendar.get(Calendar.DST_OFFSET));

        Timestamp tempDate = new Timestamp(adjCalendar.get(Calendar.YEAR) - 1900,
                adjCalendar.get(Calendar.MONTH),
                adjCalendar.get(Calendar.DAY_OF_MONTH),
                adjCalendar.get(Calendar.HOUR_OF_DAY),
                adjCalendar.get(Calendar.MINUTE),
                adjCalendar.get(Calendar.SECOND),
                adjCalendar.get(Calendar.MILLISECOND) * 1000000);

        // The result is not in UTC mode, so toTicks reads it directly.
        DateTimeValue result = new DateTimeValue(tempDate, false);

        if (nanos > 0)
            result.setNanos(nanos);

        return result;
    }

    /**
     * Moves the instant by the default zone's current offset minus the given offset and returns it
     * as a value not marked utcMode. Example: in a UTC+2 zone without DST, toOffset(5, 30, 0) adds
     * 7200000 - 19800000 = -12600000 ms.
     */
    public DateTimeValue toOffset(int hrs, int min, int sec)
    {
        ensureCalendar();

        Calendar adjCalendar = Calendar.getInstance();
        // Calendar.getInstance uses the default zone, whose offsets at the instant drive the
        // shift.
        adjCalendar.setTime(this.calendar.getTime());
        adjCalendar.add(Calendar.MILLISECOND,
                adjCalendar.get(Calendar.ZONE_OFFSET) + adjCalendar.get(Calendar.DST_OFFSET) -
                        ((3600000 * hrs) + (60000 * min) + (1000 * sec)));

        DateTimeValue result = new DateTimeValue(adjCalendar.getTime());

        if (nanos > 0)
            result.setNanos(nanos);

        return result;
    }


    public String formatShortDate()
    {
        // Standard code d: the default locale's short date.
        return format("d");
    }

    // End formatting
    /*
    * General Getters
    */
    public long toTicks()
    {
        // Ticks from the calendar instant plus nanos / 100; for utcMode values the zone and DST
        // offsets are added first, undoing toZone(null) so the ticks name the real instant.
        // Example: 456700 ns add 4567 ticks.
        ensureCalendar();

        int i = 0;
        if (utcMode)
            i = this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET);
        
        return millisToTicks(this.calendar.getTimeInMillis() + i, nanos / 100);
    }

    /*
    * Date and Time Getters
    */
    public int getYear()
    {
        ensureCalendar();
        // Calendar.YEAR within its era, so BC years come out positive here, unlike eraYear.
        return this.calendar.get(Calendar.YEAR);
    }

    public int getIsoWeekYear()
    {
        // An ISO week year follows the Thursday of its week: moving 4 - isoDayOfWeek days lands on
        // it, so a Sunday (7) moves back 3 days and a Monday forward 3.
        DateTimeValue isoDate = new DateTimeValue(toTicks());
        isoDate.addDays(4 - isoDate.getIsoDayOfWeek());
        return isoDate.getYear();
    }

    public int getQuarter()
    {
        int month = this.getMonth();

        // Months 10 to 12 are quarter 4, 7 to 9 quarter 3, 4 to 6 quarter 2, the rest quarter 1.
        if (month >= 10)
            return 4;
        else if (month >= 7)
            return 3;
        else if (month >= 4)
            return 2;

        return 1;
    }

    public int getMonth()
    {
        ensureCalendar();
        // Calendar months are 0-based; this returns 1 to 12.
        return this.calendar.get(java.util.Calendar.MONTH) + 1;
    }

    public int getDayOfMonth()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfWeekIndex()
    {
        ensureCalendar();
        // Calendar.SUNDAY is 1, so this gives 0 for Sunday through 6 for Saturday.
        return this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public int getIsoDayOfWeek()
    {
        int dow = getDayOfWeekIndex();

        // ISO numbering runs Monday 1 to Sunday 7, so Sunday's 0 becomes 7.
        if (dow == 0)
            dow = 7;
        
        return dow;
    }

    public int getWeekOfYear()
    {
        ensureCalendar();

        // Uses the calendar's first day of week and the seven-day first week from applyMinDays;
        // days before the first full week report the previous year's last week number.
        return this.calendar.get(Calendar.WEEK_OF_YEAR);
    }


    public int getIsoWeek()
    {
        int weekday = getIsoDayOfWeek();
        int ordinal = getDayOfYear();
        // ISO week from day of year and ISO weekday: day 1 on a Thursday gives (1 - 4 + 10) / 7 =
        // 1, day 1 on a Friday gives 0. Week 53 stands only when the ISO week year matches: day
        // 365 on a Monday gives 53, but its Thursday falls in the next year, so it is week 1.
        int weekNum = (ordinal - weekday + 10) / 7;

        // Week 0 belongs to the previous year, so the week of that year's last day is returned.
        if (weekNum == 0)
            return (new DateTimeValue(getYear() - 1, 12, 31, 0, 0, 0)).getIsoWeek();
        else if (weekNum == 53 && getIsoWeekYear() != getYear())
            return 1;
        else
            return weekNum;
    }

    public int getDayOfYear()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getDaysInMonth()
    {
        ensureCalendar();
        // The actual length of this month in this year, e.g. 29 for February in a leap year.
        return this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getHour()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.MINUTE);
    }

    public int getSecond()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.SECOND);
    }

    public int getMillisecond()
    {
        ensureCalendar();
        return this.calendar.get(Calendar.MILLISECOND);
    }

    public Date getJavaDate()
    {
        // The stored Date while it is still set, otherwise a new Date from the calendar.
        if (source != null)
            return source;
        else
            return this.calendar.getTime();
    }
    
    public int getZoneOffsetSeconds()
    {
        ensureCalendar();
        // The raw zone offset without DST, in seconds: a +01:00 zone gives 3600 in summer too.
        return this.calendar.get(Calendar.ZONE_OFFSET) / 1000;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public int getKind()
    {
        return kind;
    }

    private static String normalizeInput(String value)
    {
        // A null pattern makes normalizeDateString also consider a trailing offset.
        return normalizeDateString(value, null);
    }

    /**
     * Trims, rewrites a fraction after a time to exactly three digits, and rewrites a trailing
     * offset into the +hhmm form that SimpleDateFormat's Z reads.
     */
    private static String normalizeDateString(String value, String pattern)
    {
        // null and empty text come back unchanged.
        if (SettingsUtil.isNullOrEmpty(value))
            return value;

        value = value.trim();
        boolean skipFraction = true;
        // Text of 10 or fewer characters keeps its fraction as is; longer text skips the rewrite
        // when SettingsUtil.isNumeric accepts it with the flag true but not with false.
        if (value.length() > 10)
            skipFraction = SettingsUtil.isNumeric(value, true) && !SettingsUtil.isNumeric(value, false);

        // allow very long fractional parts, we will cap it at 3
        if (!skipFraction)
        {
            // Start of the digits after the last '.' or ','; 0 when there is none, which the next
            // test rejects.
            int start = Math.max(value.lastIndexOf('.'), value.lastIndexOf(',')) + 1;

            // The separator must follow a time: a ':' three or four characters before the first
            // fraction digit, as in 10:00:00.5 or 10:00:5.5.
            if (start > 3 && (value.charAt(start - 4) == ':' || value.charAt(start - 3) == ':'))
            {
                StringBuilder frac = new StringBuilder();
                int origStart = start;
                int digits = 0;
                // Keeps at most three digits but counts them all, so the surplus can be cut out.
                while (start < value.length() && (value.charAt(start) >= '0' && value.charAt(start) <= '9'))
                {
                    if (frac.length() < 3)
                        frac.append(value.charAt(start));

                    start++;
                    digits++;
                }

                // Short fractions are padded and long ones cut: .5 becomes .500 and .1234567
                // becomes .123; exactly three digits leave the text unchanged.
                int pad = 3 - frac.length();
                for (int k = 0; k < pad; k++)
                {
                    frac.append('0');
                }

                // rewrite the fraction as exactly three digits
                if (digits > frac.length() || pad > 0)
                    value = value.substring(0, origStart) + frac.toString() + (digits + origStart < value.length() ? value.substring(origStart + digits) : "");
            }
        }

        // Offset rewriting needs text longer than 10 characters and either no pattern or one
        // containing Z; it inspects only the last six characters.
        if (value.length() > 10 && (pattern == null || SettingsUtil.containsText(pattern, "Z", true)))
        {
            String offset = value.substring(value.length() - 6);
            int p = offset.lastIndexOf("+");
            int n = offset.lastIndexOf("-");
            int c = offset.lastIndexOf(":");

            // One-digit hour offset: text ending 0:00+5 becomes 0:00+0500.
            if (p == 4 || n == 4)
            {
                value = value.substring(0, value.length() - 6) + (offset.substring(0, 5) + "0" + offset.substring(5) + "00");
            }
            else if (p == 3 || n == 3)
            {
                // Two-digit hours: text ending :00+05 becomes :00+0500.
                value = value.substring(0, value.length() - 6) + (offset + "00");
            }
            else if ((p == 1 || n == 1) && c == 3)
            {
                // Form +h:mm: text ending 0+5:30 becomes 0+0530.
                value = value.substring(0, value.length() - 6) + (offset.substring(0, 2) + "0" + offset.substring(2, 3) + offset.substring(4));
            }
            // handle "-07:00"
            else if ((p == 0 || n == 0) && c == 3)
            {
                // Form +hh:mm loses its colon, +05:30 becoming +0530, unless GMT stands right
                // before it, in which case the text keeps the GMT+05:30 form.
                if (!"GMT".equals(value.substring(value.length() - 9, value.length() - 6)))
                    value = value.substring(0, value.length() - 6) + (offset.substring(0, 3) + offset.substring(4));
            }
            else if (offset.charAt(offset.length() - 1) == 'Z')
            {
                // A trailing Z is replaced by +0000.
                offset = offset.substring(0, 5) + "+0000";
                value = value.substring(0, value.length() - 6) + offset;
            }
        }

        return value;
    }

    public static DateTimeValue fromUnixSeconds(long value, boolean local)
    {
        // Seconds times 1000, then fromUnixMillis.
        return fromUnixMillis(value * 1000L, local);
    }

    public static DateTimeValue fromUnixMillis(long value, boolean local)
    {
        // The fields only create the object; setTimeInMillis replaces them with the given instant.
        DateTimeValue date = new DateTimeValue(1970, 1, 1, 0, 0, 0, 0);
        date.calendar.setTimeZone(gmtZone);
        date.calendar.setTimeInMillis(value);

        // local keeps the instant and reads its fields in the default zone; otherwise toUtc gives
        // a UTC-mode value whose default-zone fields show UTC time.
        if (local)
            date.calendar.setTimeZone(TimeZone.getDefault());
        else
            date = date.toUtc();

        return date;
    }

    public static DateTimeValue fromTicks(long ticks, boolean local)
    {
        // The ticks constructor's calendar is in the default zone; changing the zone keeps the
        // instant.
        DateTimeValue date = new DateTimeValue(ticks);
        date.calendar.setTimeZone(gmtZone);

        if (local)
            date.calendar.setTimeZone(TimeZone.getDefault());
        else
            date = date.toUtc();

        return date;
    }

    public long toUnixSeconds()
    {
        // Truncates toward zero.
        return toUnixMillis() / 1000L;
    }

    public long toUnixMillis()
    {
        ensureCalendar();
        // Goes through toTicks, so utcMode values are shifted back and nanos below a millisecond
        // drop out.
        return ticksToMillis(toTicks());
    }

    @Override
    public Object clone()
    {
        // The no-argument constructor builds a calendar for now, which is then replaced by a copy
        // of this one's, or by null.
        DateTimeValue newDate = new DateTimeValue();
        newDate.kind = kind;
        newDate.calendar = (this.calendar == null ? null : (GregorianCalendar)this.calendar.clone());
        newDate.source = (this.source == null ? null : (java.util.Date)this.source.clone());
        newDate.utcMode = utcMode;
        newDate.nanos = nanos;

        return newDate;
    }

    /**
     * Reads text of the form Date(ms), Date(ms+hhmm) or Date(ms-hhmm), where ms counts
     * milliseconds since the Unix epoch. Any failure gives tick 0 in GMT instead of an exception.
     */
    public static DateTimeValue parseODataDate(String odataDate, boolean localized)
    {
        DateTimeValue date;
        int offset1, offset2;

        try
        {
            String dateToParse = odataDate;
            int i = odataDate.indexOf("Date(");

            // The text between Date( and the first ')' is kept.
            if (i >= 0)
                dateToParse = odataDate.substring(i + 5, odataDate.indexOf(")"));

            int pos = 0;
            // A '+' offset is preferred, else the last '-'; the leading '-' of a negative number
            // sits at index 0, which the i > 0 test below treats as no offset.
            i = dateToParse.lastIndexOf("+");

            if (i < 0)
                i = dateToParse.lastIndexOf("-");
            else
                pos = 1;

            long epochMillis = 0L;

            if (i > 0)
            {
                epochMillis = SettingsUtil.toLong(dateToParse.substring(0, i), 0L);
            }
            else
            {
                epochMillis = SettingsUtil.toLong(dateToParse, 0L);
            }

            // shift the epoch milliseconds to ticks
            date = new DateTimeValue((epochMillis + 62135596800000L) * 10000L, false, true);

            // if there is an offset, subtract the default offset and add the new one
            // if no offset is present then adding 0
            offset1 = date.calendar.getTimeZone().getOffset(date.calendar.getTime().getTime());

            if (i > 0)
            {
                // A '+' offset is read without its sign, a '-' one with it; hhmm becomes minutes
                // by truncating division: 0530 gives 5 * 60 + 30 = 330, and -0530 gives -5 * 60 -
                // 30 = -330.
                i = SettingsUtil.toInt(dateToParse.substring(pos == 0 ? i : i + 1));
                date.addMinutes(i / 100 * 60 + i % 100);
            }

            offset2 = date.calendar.getTimeZone().getOffset(date.calendar.getTime().getTime());

            // If the shift crossed a DST change in the default zone, the difference is added back
            // so the wall clock is not off by the DST amount.
            if (offset2 != offset1)
                date.addMillis(offset1 - offset2);

            // if utc is not specified, then this value is an implied date, not utc
            if (!localized)
                date.addMillis(offset2);
        }
        catch (Exception e)
        {
            // Tick 0 in GMT.
            date = new DateTimeValue(0L, false, false);
        }

        return date;
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown id, which is how one is detected here;
     * GMT and UTC themselves pass as they are. An unknown id is then tried as a zone name through
     * resolveIanaZone, so a name such as Eastern Standard Time that TimeZone does not know maps to
     * America/New_York. Throws DateFormatException when no mapping exists or the mapped id is also
     * unknown.
     */
    public static TimeZone resolveTimeZone(String tz) throws ParseFailureException
    {
        TimeZone ret = TimeZone.getTimeZone(tz); // will use GMT if no match

        if (!tz.equalsIgnoreCase("GMT") && !tz.equalsIgnoreCase("UTC") && ret.getID().equals("GMT"))
        {
            String iana = DateTimeValue.resolveIanaZone(tz);
            ret = TimeZone.getTimeZone(iana);

            // if the id is still GMT then the timezone does not exist on the system
            // nothing can be done
            if (ret.getID().equals("GMT"))
                throw new DateFormatException("Unable to resolve the timezone \"" + tz + "\" to one recognized by the system.");
        }

        return ret;
    }

    /**
     * Fills the four maps once, from the static initializer; a repeated key keeps its last value.
     * resolveIanaZone reads windowsAliases and windowsToIana.
     */
    private static void initTimeZoneMaps()
    {
        // map IANA to Windows time zone ids
        ianaToWindows.put("Africa/Abidjan", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Accra", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Addis_Ababa", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Algiers", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Asmara", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Asmera", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Bamako", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Bangui", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Banjul", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Bissau", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Blantyre", "South Africa Standard Time");
        ianaToWindows.put("Africa/Brazzaville", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Bujumbura", "South Africa Standard Time");
        ianaToWindows.put("Africa/Cairo", "Egypt Standard Time");
        ianaToWindows.put("Africa/Casablanca", "Morocco Standard Time");
        ianaToWindows.put("Africa/Ceuta", "Romance Standard Time");
        ianaToWindows.put("Africa/Conakry", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Dakar", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Dar_es_Salaam", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Djibouti", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Douala", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/El_Aaiun", "Morocco Standard Time");
        ianaToWindows.put("Africa/Freetown", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Gaborone", "South Africa Standard Time");
        ianaToWindows.put("Africa/Harare", "South Africa Standard Time");
        ianaToWindows.put("Africa/Johannesburg", "South Africa Standard Time");
        ianaToWindows.put("Africa/Juba", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Kampala", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Khartoum", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Kigali", "South Africa Standard Time");
        ianaToWindows.put("Africa/Kinshasa", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Lagos", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Libreville", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Lome", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Luanda", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Lubumbashi", "South Africa Standard Time");
        ianaToWindows.put("Africa/Lusaka", "South Africa Standard Time");
        ianaToWindows.put("Africa/Malabo", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Maputo", "South Africa Standard Time");
        ianaToWindows.put("Africa/Maseru", "South Africa Standard Time");
        ianaToWindows.put("Africa/Mbabane", "South Africa Standard Time");
        ianaToWindows.put("Africa/Mogadishu", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Monrovia", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Nairobi", "E. Africa Standard Time");
        ianaToWindows.put("Africa/Ndjamena", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Niamey", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Nouakchott", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Ouagadougou", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Porto-Novo", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Sao_Tome", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Timbuktu", "Greenwich Standard Time");
        ianaToWindows.put("Africa/Tripoli", "Libya Standard Time");
        ianaToWindows.put("Africa/Tunis", "W. Central Africa Standard Time");
        ianaToWindows.put("Africa/Windhoek", "Namibia Standard Time");
        ianaToWindows.put("America/Adak", "Aleutian Standard Time");
        ianaToWindows.put("America/Anchorage", "Alaskan Standard Time");
        ianaToWindows.put("America/Anguilla", "SA Western Standard Time");
        ianaToWindows.put("America/Antigua", "SA Western Standard Time");
        ianaToWindows.put("America/Araguaina", "Tocantins Standard Time");
        ianaToWindows.put("America/Argentina/Buenos_Aires", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Catamarca", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/ComodRivadavia", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Cordoba", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Jujuy", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/La_Rioja", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Mendoza", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Rio_Gallegos", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Salta", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/San_Juan", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/San_Luis", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Tucuman", "Argentina Standard Time");
        ianaToWindows.put("America/Argentina/Ushuaia", "Argentina Standard Time");
        ianaToWindows.put("America/Aruba", "SA Western Standard Time");
        ianaToWindows.put("America/Asuncion", "Paraguay Standard Time");
        ianaToWindows.put("America/Atikokan", "SA Eastern Standard Time");
        ianaToWindows.put("America/Atka", "Aleutian Standard Time");
        ianaToWindows.put("America/Bahia", "Bahia Standard Time");
        ianaToWindows.put("America/Bahia_Banderas", "Central Standard Time (Mexico)");
        ianaToWindows.put("America/Barbados", "SA Western Standard Time");
        ianaToWindows.put("America/Belem", "SA Eastern Standard Time");
        ianaToWindows.put("America/Belize", "Central America Standard Time");
        ianaToWindows.put("America/Blanc-Sablon", "SA Western Standard Time");
        ianaToWindows.put("America/Boa_Vista", "SA Western Standard Time");
        ianaToWindows.put("America/Bogota", "SA Pacific Standard Time");
        ianaToWindows.put("America/Boise", "Mountain Standard Time");
        ianaToWindows.put("America/Buenos_Aires", "Argentina Standard Time");
        ianaToWindows.put("America/Cambridge_Bay", "Mountain Standard Time");
        ianaToWindows.put("America/Campo_Grande", "Central Brazilian Standard Time");
        ianaToWindows.put("America/Cancun", "Eastern Standard Time (Mexico)");
        ianaToWindows.put("America/Caracas", "Venezuela Standard Time");
        ianaToWindows.put("America/Catamarca", "Argentina Standard Time");
        ianaToWindows.put("America/Cayenne", "SA Eastern Standard Time");
        ianaToWindows.put("America/Cayman", "SA Pacific Standard Time");
        ianaToWindows.put("America/Chicago", "Central Standard Time");
        ianaToWindows.put("America/Chihuahua", "Mountain Standard Time (Mexico)");
        ianaToWindows.put("America/Coral_Harbour", "SA Pacific Standard Time");
        ianaToWindows.put("America/Cordoba", "Argentina Standard Time");
        ianaToWindows.put("America/Costa_Rica", "Central America Standard Time");
        ianaToWindows.put("America/Creston", "US Mountain Standard Time");
        ianaToWindows.put("America/Cuiaba", "Central Brazilian Standard Time");
        ianaToWindows.put("America/Curacao", "SA Western Standard Time");
        ianaToWindows.put("America/Danmarkshavn", "UTC");
        ianaToWindows.put("America/Dawson", "Pacific Standard Time");
        ianaToWindows.put("America/Dawson_Creek", "US Mountain Standard Time");
        ianaToWindows.put("America/Denver", "Mountain Standard Time");
        ianaToWindows.put("America/Detroit", "Eastern Standard Time");
        ianaToWindows.put("America/Dominica", "SA Western Standard Time");
        ianaToWindows.put("America/Edmonton", "Mountain Standard Time");
        ianaToWindows.put("America/Eirunepe", "SA Pacific Standard Time");
        ianaToWindows.put("America/El_Salvador", "Central America Standard Time");
        ianaToWindows.put("America/Ensenada", "SA Pacific Standard Time");
        ianaToWindows.put("America/Fort_Wayne", "Eastern Standard Time");
        ianaToWindows.put("America/Fort_Nelson", "US Mountain Standard Time");
        ianaToWindows.put("America/Fortaleza", "SA Eastern Standard Time");
        ianaToWindows.put("America/Glace_Bay", "Atlantic Standard Time");
        ianaToWindows.put("America/Godthab", "Greenland Standard Time");
        ianaToWindows.put("America/Goose_Bay", "Atlantic Standard Time");
        ianaToWindows.put("America/Grand_Turk", "Turks And Caicos Standard Time");
        ianaToWindows.put("America/Grenada", "SA Western Standard Time");
        ianaToWindows.put("America/Guadeloupe", "SA Western Standard Time");
        ianaToWindows.put("America/Guatemala", "Central America Standard Time");
        ianaToWindows.put("America/Guayaquil", "SA Pacific Standard Time");
        ianaToWindows.put("America/Guyana", "SA Western Standard Time");
        ianaToWindows.put("America/Halifax", "Atlantic Standard Time");
        ianaToWindows.put("America/Havana", "Cuba Standard Time");
        ianaToWindows.put("America/Hermosillo", "US Mountain Standard Time");
        ianaToWindows.put("America/Indiana/Indianapolis", "Eastern Standard Time");
        ianaToWindows.put("America/Indiana/Knox", "Central Standard Time");
        ianaToWindows.put("America/Indiana/Marengo", "US Eastern Standard Time");
        ianaToWindows.put("America/Indiana/Petersburg", "Eastern Standard Time");
        ianaToWindows.put("America/Indiana/Tell_City", "Central Standard Time");
        ianaToWindows.put("America/Indiana/Vevay", "US Eastern Standard Time");
        ianaToWindows.put("America/Indiana/Vincennes", "Eastern Standard Time");
        ianaToWindows.put("America/Indiana/Winamac", "Eastern Standard Time");
        ianaToWindows.put("America/Indianapolis", "US Eastern Standard Time");
        ianaToWindows.put("America/Inuvik", "Mountain Standard Time");
        ianaToWindows.put("America/Iqaluit", "Eastern Standard Time");
        ianaToWindows.put("America/Jamaica", "SA Pacific Standard Time");
        ianaToWindows.put("America/Jujuy", "Argentina Standard Time");
        ianaToWindows.put("America/Juneau", "Alaskan Standard Time");
        ianaToWindows.put("America/Kentucky/Louisville", "Eastern Standard Time");
        ianaToWindows.put("America/Kentucky/Monticello", "Eastern Standard Time");
        ianaToWindows.put("America/Knox_IN", "Central America Standard Time");
        ianaToWindows.put("America/Kralendijk", "SA Western Standard Time");
        ianaToWindows.put("America/La_Paz", "SA Western Standard Time");
        ianaToWindows.put("America/Lima", "SA Pacific Standard Time");
        ianaToWindows.put("America/Los_Angeles", "Pacific Standard Time");
        ianaToWindows.put("America/Louisville", "Eastern Standard Time");
        ianaToWindows.put("America/Lower_Princes", "SA Western Standard Time");
        ianaToWindows.put("America/Maceio", "SA Eastern Standard Time");
        ianaToWindows.put("America/Managua", "Central America Standard Time");
        ianaToWindows.put("America/Manaus", "SA Western Standard Time");
        ianaToWindows.put("America/Marigot", "SA Western Standard Time");
        ianaToWindows.put("America/Martinique", "SA Western Standard Time");
        ianaToWindows.put("America/Matamoros", "Central Standard Time");
        ianaToWindows.put("America/Mazatlan", "Mountain Standard Time (Mexico)");
        ianaToWindows.put("America/Mendoza", "Argentina Standard Time");
        ianaToWindows.put("America/Menominee", "Central Standard Time");
        ianaToWindows.put("America/Merida", "Central Standard Time (Mexico)");
        ianaToWindows.put("America/Metlakatla", "Alaskan Standard Time");
        ianaToWindows.put("America/Mexico_City", "Central Standard Time (Mexico)");
        ianaToWindows.put("America/Miquelon", "Saint Pierre Standard Time");
        ianaToWindows.put("America/Moncton", "Atlantic Standard Time");
        ianaToWindows.put("America/Monterrey", "Central Standard Time (Mexico)");
        ianaToWindows.put("America/Montevideo", "Montevideo Standard Time");
        ianaToWindows.put("America/Montreal", "Eastern Standard Time");
        ianaToWindows.put("America/Montserrat", "SA Western Standard Time");
        ianaToWindows.put("America/Nassau", "Eastern Standard Time");
        ianaToWindows.put("America/New_York", "Eastern Standard Time");
        ianaToWindows.put("America/Nipigon", "Eastern Standard Time");
        ianaToWindows.put("America/Nome", "Alaskan Standard Time");
        ianaToWindows.put("America/Noronha", "UTC-02");
        ianaToWindows.put("America/North_Dakota/Beulah", "Central Standard Time");
        ianaToWindows.put("America/North_Dakota/Center", "Central Standard Time");
        ianaToWindows.put("America/North_Dakota/New_Salem", "Central Standard Time");
        ianaToWindows.put("America/Ojinaga", "Mountain Standard Time");
        ianaToWindows.put("America/Panama", "SA Pacific Standard Time");
        ianaToWindows.put("America/Pangnirtung", "Eastern Standard Time");
        ianaToWindows.put("America/Paramaribo", "SA Eastern Standard Time");
        ianaToWindows.put("America/Phoenix", "US Mountain Standard Time");
        ianaToWindows.put("America/Port-au-Prince", "Haiti Standard Time");
        ianaToWindows.put("America/Port_of_Spain", "SA Western Standard Time");
        ianaToWindows.put("America/Porto_Acre", "SA Pacific Standard Time");
        ianaToWindows.put("America/Porto_Velho", "SA Western Standard Time");
        ianaToWindows.put("America/Puerto_Rico", "SA Western Standard Time");
        ianaToWindows.put("America/Rainy_River", "Central Standard Time");
        ianaToWindows.put("America/Rankin_Inlet", "Central Standard Time");
        ianaToWindows.put("America/Recife", "SA Eastern Standard Time");
        ianaToWindows.put("America/Regina", "Canada Central Standard Time");
        ianaToWindows.put("America/Resolute", "Central Standard Time");
        ianaToWindows.put("America/Rio_Branco", "SA Pacific Standard Time");
        ianaToWindows.put("America/Rosario", "Argentina Standard Time");
        ianaToWindows.put("America/Santa_Isabel", "Pacific Standard Time (Mexico)");
        ianaToWindows.put("America/Santarem", "SA Eastern Standard Time");
        ianaToWindows.put("America/Santiago", "Pacific SA Standard Time");
        ianaToWindows.put("America/Santo_Domingo", "SA Western Standard Time");
        ianaToWindows.put("America/Sao_Paulo", "E. South America Standard Time");
        ianaToWindows.put("America/Scoresbysund", "Azores Standard Time");
        ianaToWindows.put("America/Shiprock", "US Mountain Standard Time");
        ianaToWindows.put("America/Sitka", "Alaskan Standard Time");
        ianaToWindows.put("America/St_Barthelemy", "SA Western Standard Time");
        ianaToWindows.put("America/St_Johns", "Newfoundland Standard Time");
        ianaToWindows.put("America/St_Kitts", "SA Western Standard Time");
        ianaToWindows.put("America/St_Lucia", "SA Western Standard Time");
        ianaToWindows.put("America/St_Thomas", "SA Western Standard Time");
        ianaToWindows.put("America/St_Vincent", "SA Western Standard Time");
        ianaToWindows.put("America/Swift_Current", "Canada Central Standard Time");
        ianaToWindows.put("America/Tegucigalpa", "Central America Standard Time");
        ianaToWindows.put("America/Thule", "Atlantic Standard Time");
        ianaToWindows.put("America/Thunder_Bay", "Eastern Standard Time");
        ianaToWindows.put("America/Tijuana", "Pacific Standard Time (Mexico)");
        ianaToWindows.put("America/Toronto", "Eastern Standard Time");
        ianaToWindows.put("America/Tortola", "SA Western Standard Time");
        ianaToWindows.put("America/Vancouver", "Pacific Standard Time");
        ianaToWindows.put("America/Virgin", "SA Western Standard Time");
        ianaToWindows.put("America/Whitehorse", "Pacific Standard Time");
        ianaToWindows.put("America/Winnipeg", "Central Standard Time");
        ianaToWindows.put("America/Yakutat", "Alaskan Standard Time");
        ianaToWindows.put("America/Yellowknife", "Mountain Standard Time");
        ianaToWindows.put("Antarctica/Casey", "Central Pacific Standard Time");
        ianaToWindows.put("Antarctica/Davis", "SE Asia Standard Time");
        ianaToWindows.put("Antarctica/DumontDUrville", "West Pacific Standard Time");
        ianaToWindows.put("Antarctica/Macquarie", "Central Pacific Standard Time");
        ianaToWindows.put("Antarctica/Mawson", "West Asia Standard Time");
        ianaToWindows.put("Antarctica/McMurdo", "New Zealand Standard Time");
        ianaToWindows.put("Antarctica/Palmer", "Pacific SA Standard Time");
        ianaToWindows.put("Antarctica/Rothera", "SA Eastern Standard Time");
        ianaToWindows.put("Antarctica/South_Pole", "New Zealand Standard Time");
        ianaToWindows.put("Antarctica/Syowa", "E. Africa Standard Time");
        ianaToWindows.put("Antarctica/Vostok", "Central Asia Standard Time");
        ianaToWindows.put("Arctic/Longyearbyen", "W. Europe Standard Time");
        ianaToWindows.put("Asia/Aden", "Arab Standard Time");
        ianaToWindows.put("Asia/Almaty", "Central Asia Standard Time");
        ianaToWindows.put("Asia/Amman", "Jordan Standard Time");
        ianaToWindows.put("Asia/Anadyr", "Russia Time Zone 11");
        ianaToWindows.put("Asia/Aqtau", "West Asia Standard Time");
        ianaToWindows.put("Asia/Aqtobe", "West Asia Standard Time");
        ianaToWindows.put("Asia/Ashgabat", "West Asia Standard Time");
        ianaToWindows.put("Asia/Ashkhabad", "West Asia Standard Time");
        ianaToWindows.put("Asia/Atyrau", "West Asia Standard Time");
        ianaToWindows.put("Asia/Baghdad", "Arabic Standard Time");
        ianaToWindows.put("Asia/Bahrain", "Arab Standard Time");
        ianaToWindows.put("Asia/Baku", "Azerbaijan Standard Time");
        ianaToWindows.put("Asia/Bangkok", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Barnaul", "Altai Standard Time");
        ianaToWindows.put("Asia/Beirut", "Middle East Standard Time");
        ianaToWindows.put("Asia/Bishkek", "Central Asia Standard Time");
        ianaToWindows.put("Asia/Brunei", "Singapore Standard Time");
        ianaToWindows.put("Asia/Calcutta", "India Standard Time");
        ianaToWindows.put("Asia/Chita", "Transbaikal Standard Time");
        ianaToWindows.put("Asia/Choibalsan", "Ulaanbaatar Standard Time");
        ianaToWindows.put("Asia/Chongqing", "Ulaanbaatar Standard Time");
        ianaToWindows.put("Asia/Chungking", "Ulaanbaatar Standard Time");
        ianaToWindows.put("Asia/Colombo", "Sri Lanka Standard Time");
        ianaToWindows.put("Asia/Dacca", "Bangladesh Standard Time");
        ianaToWindows.put("Asia/Damascus", "Syria Standard Time");
        ianaToWindows.put("Asia/Dhaka", "Bangladesh Standard Time");
        ianaToWindows.put("Asia/Dili", "Tokyo Standard Time");
        ianaToWindows.put("Asia/Dubai", "Arabian Standard Time");
        ianaToWindows.put("Asia/Dushanbe", "West Asia Standard Time");
        ianaToWindows.put("Asia/Gaza", "West Bank Standard Time");
        ianaToWindows.put("Asia/Harbin", "China Standard Time");
        ianaToWindows.put("Asia/Hebron", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Ho_Chi_Minh", "West Bank Standard Time");
        ianaToWindows.put("Asia/Hong_Kong", "China Standard Time");
        ianaToWindows.put("Asia/Hovd", "W. Mongolia Standard Time");
        ianaToWindows.put("Asia/Irkutsk", "North Asia East Standard Time");
        ianaToWindows.put("Asia/Istanbul", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Jakarta", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Jayapura", "Tokyo Standard Time");
        ianaToWindows.put("Asia/Jerusalem", "Israel Standard Time");
        ianaToWindows.put("Asia/Kabul", "Afghanistan Standard Time");
        ianaToWindows.put("Asia/Kamchatka", "Russia Time Zone 11");
        ianaToWindows.put("Asia/Karachi", "Pakistan Standard Time");
        ianaToWindows.put("Asia/Kashgar", "China Standard Time");
        ianaToWindows.put("Asia/Kathmandu", "Nepal Standard Time");
        ianaToWindows.put("Asia/Katmandu", "Nepal Standard Time");
        ianaToWindows.put("Asia/Khandyga", "Yakutsk Standard Time");
        ianaToWindows.put("Asia/Kolkata", "India Standard Time");
        ianaToWindows.put("Asia/Krasnoyarsk", "North Asia Standard Time");
        ianaToWindows.put("Asia/Kuala_Lumpur", "Singapore Standard Time");
        ianaToWindows.put("Asia/Kuching", "Singapore Standard Time");
        ianaToWindows.put("Asia/Kuwait", "Arab Standard Time");
        ianaToWindows.put("Asia/Macao", "China Standard Time");
        ianaToWindows.put("Asia/Macau", "China Standard Time");
        ianaToWindows.put("Asia/Magadan", "Magadan Standard Time");
        ianaToWindows.put("Asia/Makassar", "Singapore Standard Time");
        ianaToWindows.put("Asia/Manila", "Singapore Standard Time");
        ianaToWindows.put("Asia/Muscat", "Arabian Standard Time");
        ianaToWindows.put("Asia/Nicosia", "GTB Standard Time");
        ianaToWindows.put("Asia/Novokuznetsk", "North Asia Standard Time");
        ianaToWindows.put("Asia/Novosibirsk", "N. Central Asia Standard Time");
        ianaToWindows.put("Asia/Omsk", "Omsk Standard Time");
        ianaToWindows.put("Asia/Oral", "West Asia Standard Time");
        ianaToWindows.put("Asia/Phnom_Penh", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Pontianak", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Pyongyang", "North Korea Standard Time");
        ianaToWindows.put("Asia/Qatar", "Arab Standard Time");
        ianaToWindows.put("Asia/Qyzylorda", "Central Asia Standard Time");
        ianaToWindows.put("Asia/Rangoon", "Myanmar Standard Time");
        ianaToWindows.put("Asia/Riyadh", "Arab Standard Time");
        ianaToWindows.put("Asia/Saigon", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Sakhalin", "Sakhalin Standard Time");
        ianaToWindows.put("Asia/Samarkand", "West Asia Standard Time");
        ianaToWindows.put("Asia/Seoul", "Korea Standard Time");
        ianaToWindows.put("Asia/Shanghai", "China Standard Time");
        ianaToWindows.put("Asia/Singapore", "Singapore Standard Time");
        ianaToWindows.put("Asia/Srednekolymsk", "Russia Time Zone 10");
        ianaToWindows.put("Asia/Taipei", "Taipei Standard Time");
        ianaToWindows.put("Asia/Tashkent", "West Asia Standard Time");
        ianaToWindows.put("Asia/Tbilisi", "Georgian Standard Time");
        ianaToWindows.put("Asia/Tehran", "Iran Standard Time");
        ianaToWindows.put("Asia/Tel_Aviv", "Israel Standard Time");
        ianaToWindows.put("Asia/Thimbu", "Bangladesh Standard Time");
        ianaToWindows.put("Asia/Thimphu", "Bangladesh Standard Time");
        ianaToWindows.put("Asia/Tokyo", "Tokyo Standard Time");
        ianaToWindows.put("Asia/Tomsk", "Tomsk Standard Time");
        ianaToWindows.put("Asia/Ujung_Pandang", "Singapore Standard Time");
        ianaToWindows.put("Asia/Ulaanbaatar", "Ulaanbaatar Standard Time");
        ianaToWindows.put("Asia/Ulan_Bator", "Ulaanbaatar Standard Time");
        ianaToWindows.put("Asia/Urumqi", "Central Asia Standard Time");
        ianaToWindows.put("Asia/Ust-Nera", "Vladivostok Standard Time");
        ianaToWindows.put("Asia/Vientiane", "SE Asia Standard Time");
        ianaToWindows.put("Asia/Vladivostok", "Vladivostok Standard Time");
        ianaToWindows.put("Asia/Yakutsk", "Yakutsk Standard Time");
        ianaToWindows.put("Asia/Yekaterinburg", "Ekaterinburg Standard Time");
        ianaToWindows.put("Asia/Yerevan", "Caucasus Standard Time");
        ianaToWindows.put("Atlantic/Azores", "Azores Standard Time");
        ianaToWindows.put("Atlantic/Bermuda", "Atlantic Standard Time");
        ianaToWindows.put("Atlantic/Canary", "GMT Standard Time");
        ianaToWindows.put("Atlantic/Cape_Verde", "Cape Verde Standard Time");
        ianaToWindows.put("Atlantic/Faeroe", "GMT Standard Time");
        ianaToWindows.put("Atlantic/Faroe", "GMT Standard Time");
        ianaToWindows.put("Atlantic/Jan_Mayen", "Central Europe Standard Time");
        ianaToWindows.put("Atlantic/Madeira", "GMT Standard Time");
        ianaToWindows.put("Atlantic/Reykjavik", "Greenwich Standard Time");
        ianaToWindows.put("Atlantic/South_Georgia", "UTC-02");
        ianaToWindows.put("Atlantic/St_Helena", "Greenwich Standard Time");
        ianaToWindows.put("Atlantic/Stanley", "SA Eastern Standard Time");
        ianaToWindows.put("Australia/ACT", "E. Australia Standard Time");
        ianaToWindows.put("Australia/Adelaide", "Cen. Australia Standard Time");
        ianaToWindows.put("Australia/Brisbane", "E. Australia Standard Time");
        ianaToWindows.put("Australia/Broken_Hill", "Cen. Australia Standard Time");
        ianaToWindows.put("Australia/Canberra", "E. Australia Standard Time");
        ianaToWindows.put("Australia/Currie", "Tasmania Standard Time");
        ianaToWindows.put("Australia/Darwin", "AUS Central Standard Time");
        ianaToWindows.put("Australia/Eucla", "Aus Central W. Standard Time");
        ianaToWindows.put("Australia/Hobart", "Tasmania Standard Time");
        ianaToWindows.put("Australia/LHI", "Lord Howe Standard Time");
        ianaToWindows.put("Australia/Lindeman", "E. Australia Standard Time");
        ianaToWindows.put("Australia/Lord_Howe", "Lord Howe Standard Time");
        ianaToWindows.put("Australia/Melbourne", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/NSW", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/North", "AUS Central Standard Time");
        ianaToWindows.put("Australia/Perth", "W. Australia Standard Time");
        ianaToWindows.put("Australia/Queensland", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/South", "AUS Central Standard Time");
        ianaToWindows.put("Australia/Sydney", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/Tasmania", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/Victoria", "AUS Eastern Standard Time");
        ianaToWindows.put("Australia/West", "W. Australia Standard Time");
        ianaToWindows.put("Australia/Yancowinna", "AUS Central Standard Time");
        ianaToWindows.put("Brazil/Acre", "SA Pacific Standard Time");
        ianaToWindows.put("Brazil/DeNoronha", "UTC-02");
        ianaToWindows.put("Brazil/East", "SA Eastern Standard Time");
        ianaToWindows.put("Brazil/West", "SA Western Standard Time");
        // Fixed ids such as CET and EST5EDT are keys as well.
        ianaToWindows.put("CET", "Central Europe Standard Time");
        ianaToWindows.put("CST6CDT", "Central Standard Time");
        ianaToWindows.put("Canada/Atlantic", "Atlantic Standard Time");
        ianaToWindows.put("Canada/Central", "Central Standard Time");
        ianaToWindows.put("Canada/East-Saskatchewan", "Central Standard Time");
        ianaToWindows.put("Canada/Eastern", "Eastern Standard Time");
        ianaToWindows.put("Canada/Mountain", "Mountain Standard Time");
        ianaToWindows.put("Canada/Newfoundland", "Newfoundland Standard Time");
        ianaToWindows.put("Canada/Pacific", "Pacific Standard Time");
        ianaToWindows.put("Canada/Saskatchewan", "Central Standard Time");
        ianaToWindows.put("Canada/Yukon", "Pacific Standard Time");
        ianaToWindows.put("Chile/Continental", "Pacific Standard Time");
        ianaToWindows.put("Chile/EasterIsland", "Pacific Standard Time");
        ianaToWindows.put("Cuba", "Cuba Standard Time");
        ianaToWindows.put("EET", "E. Europe Standard Time");
        ianaToWindows.put("EST5EDT", "Eastern Standard Time");
        ianaToWindows.put("Egypt", "Egypt Standard Time");
        ianaToWindows.put("Eire", "Greenwich Standard Time");
        ianaToWindows.put("Etc/GMT", "UTC");
        ianaToWindows.put("Etc/GMT+0", "Greenwich Standard Time");
        ianaToWindows.put("Etc/GMT+1", "Cape Verde Standard Time");
        ianaToWindows.put("Etc/GMT+10", "Hawaiian Standard Time");
        ianaToWindows.put("Etc/GMT+11", "UTC-11");
        ianaToWindows.put("Etc/GMT+12", "Dateline Standard Time");
        ianaToWindows.put("Etc/GMT+2", "UTC-02");
        ianaToWindows.put("Etc/GMT+3", "SA Eastern Standard Time");
        ianaToWindows.put("Etc/GMT+4", "SA Western Standard Time");
        ianaToWindows.put("Etc/GMT+5", "SA Pacific Standard Time");
        ianaToWindows.put("Etc/GMT+6", "Central America Standard Time");
        ianaToWindows.put("Etc/GMT+7", "US Mountain Standard Time");
        ianaToWindows.put("Etc/GMT+8", "UTC-08");
        ianaToWindows.put("Etc/GMT+9", "UTC-09");
        ianaToWindows.put("Etc/GMT-0", "UTC-09");
        ianaToWindows.put("Etc/GMT-1", "W. Central Africa Standard Time");
        ianaToWindows.put("Etc/GMT-10", "West Pacific Standard Time");
        ianaToWindows.put("Etc/GMT-11", "Central Pacific Standard Time");
        ianaToWindows.put("Etc/GMT-12", "UTC+12");
        ianaToWindows.put("Etc/GMT-13", "Tonga Standard Time");
        ianaToWindows.put("Etc/GMT-14", "Line Islands Standard Time");
        ianaToWindows.put("Etc/GMT-2", "South Africa Standard Time");
        ianaToWindows.put("Etc/GMT-3", "E. Africa Standard Time");
        ianaToWindows.put("Etc/GMT-4", "Arabian Standard Time");
        ianaToWindows.put("Etc/GMT-5", "West Asia Standard Time");
        ianaToWindows.put("Etc/GMT-6", "Central Asia Standard Time");
        ianaToWindows.put("Etc/GMT-7", "SE Asia Standard Time");
        ianaToWindows.put("Etc/GMT-8", "Singapore Standard Time");
        ianaToWindows.put("Etc/GMT-9", "Tokyo Standard Time");
        ianaToWindows.put("Etc/GMT0", "Greenwich Standard Time");
        ianaToWindows.put("Etc/Greenwich", "Greenwich Standard Time");
        ianaToWindows.put("Etc/UCT", "UTC");
        ianaToWindows.put("Etc/UTC", "UTC");
        ianaToWindows.put("Etc/Universal", "UTC");
        ianaToWindows.put("Etc/Zulu", "UTC");
        ianaToWindows.put("Europe/Amsterdam", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Andorra", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Astrakhan", "Astrakhan Standard Time");
        ianaToWindows.put("Europe/Athens", "GTB Standard Time");
        ianaToWindows.put("Europe/Belfast", "Greenwich Standard Time");
        ianaToWindows.put("Europe/Belgrade", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Berlin", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Bratislava", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Brussels", "Romance Standard Time");
        ianaToWindows.put("Europe/Bucharest", "GTB Standard Time");
        ianaToWindows.put("Europe/Budapest", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Busingen", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Chisinau", "E. Europe Standard Time");
        ianaToWindows.put("Europe/Copenhagen", "Romance Standard Time");
        ianaToWindows.put("Europe/Dublin", "GMT Standard Time");
        ianaToWindows.put("Europe/Gibraltar", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Guernsey", "GMT Standard Time");
        ianaToWindows.put("Europe/Helsinki", "FLE Standard Time");
        ianaToWindows.put("Europe/Isle_of_Man", "GMT Standard Time");
        ianaToWindows.put("Europe/Istanbul", "Turkey Standard Time");
        ianaToWindows.put("Europe/Jersey", "GMT Standard Time");
        ianaToWindows.put("Europe/Kaliningrad", "Kaliningrad Standard Time");
        ianaToWindows.put("Europe/Kiev", "FLE Standard Time");
        ianaToWindows.put("Europe/Kirov", "Russian Standard Time");
        ianaToWindows.put("Europe/Lisbon", "GMT Standard Time");
        ianaToWindows.put("Europe/Ljubljana", "Central Europe Standard Time");
        ianaToWindows.put("Europe/London", "GMT Standard Time");
        ianaToWindows.put("Europe/Luxembourg", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Madrid", "Romance Standard Time");
        ianaToWindows.put("Europe/Malta", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Mariehamn", "FLE Standard Time");
        ianaToWindows.put("Europe/Minsk", "Belarus Standard Time");
        ianaToWindows.put("Europe/Monaco", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Moscow", "Russian Standard Time");
        ianaToWindows.put("Europe/Nicosia", "E. Europe Standard Time");
        ianaToWindows.put("Europe/Oslo", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Paris", "Romance Standard Time");
        ianaToWindows.put("Europe/Podgorica", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Prague", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Riga", "FLE Standard Time");
        ianaToWindows.put("Europe/Rome", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Samara", "Russia Time Zone 3");
        ianaToWindows.put("Europe/San_Marino", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Sarajevo", "Central European Standard Time");
        ianaToWindows.put("Europe/Saratov", "Astrakhan Standard Time");
        ianaToWindows.put("Europe/Simferopol", "Russian Standard Time");
        ianaToWindows.put("Europe/Skopje", "Central European Standard Time");
        ianaToWindows.put("Europe/Sofia", "FLE Standard Time");
        ianaToWindows.put("Europe/Stockholm", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Tallinn", "FLE Standard Time");
        ianaToWindows.put("Europe/Tirane", "Central Europe Standard Time");
        ianaToWindows.put("Europe/Tiraspol", "E. Europe Standard Time");
        ianaToWindows.put("Europe/Ulyanovsk", "Astrakhan Standard Time");
        ianaToWindows.put("Europe/Uzhgorod", "FLE Standard Time");
        ianaToWindows.put("Europe/Vaduz", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Vatican", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Vienna", "W. Europe Standard Time");
        ianaToWindows.put("Europe/Vilnius", "FLE Standard Time");
        ianaToWindows.put("Europe/Volgograd", "Russian Standard Time");
        ianaToWindows.put("Europe/Warsaw", "Central European Standard Time");
        ianaToWindows.put("Europe/Zagreb", "Central European Standard Time");
        ianaToWindows.put("Europe/Zaporozhye", "FLE Standard Time");
        ianaToWindows.put("Europe/Zurich", "W. Europe Standard Time");
        ianaToWindows.put("GB", "Greenwich Standard Time");
        ianaToWindows.put("GB-Eire", "Greenwich Standard Time");
        ianaToWindows.put("GMT", "Greenwich Standard Time");
        ianaToWindows.put("GMT0", "Greenwich Standard Time");
        ianaToWindows.put("Greenwich", "Greenwich Standard Time");
        ianaToWindows.put("Hongkong", "China Standard Time");
        ianaToWindows.put("Iceland", "Greenwich Standard Time");
        ianaToWindows.put("Indian/Antananarivo", "E. Africa Standard Time");
        ianaToWindows.put("Indian/Chagos", "Central Asia Standard Time");
        ianaToWindows.put("Indian/Christmas", "SE Asia Standard Time");
        ianaToWindows.put("Indian/Cocos", "Myanmar Standard Time");
        ianaToWindows.put("Indian/Comoro", "E. Africa Standard Time");
        ianaToWindows.put("Indian/Kerguelen", "West Asia Standard Time");
        ianaToWindows.put("Indian/Mahe", "Mauritius Standard Time");
        ianaToWindows.put("Indian/Maldives", "West Asia Standard Time");
        ianaToWindows.put("Indian/Mauritius", "Mauritius Standard Time");
        ianaToWindows.put("Indian/Mayotte", "E. Africa Standard Time");
        ianaToWindows.put("Indian/Reunion", "Mauritius Standard Time");
        ianaToWindows.put("Iran", "Iran Standard Time");
        ianaToWindows.put("Israel", "Israel Standard Time");
        ianaToWindows.put("Jamaica", "Eastern Standard Time");
        ianaToWindows.put("Japan", "Tokyo Standard Time");
        ianaToWindows.put("Kwajalein", "UTC+12");
        ianaToWindows.put("Libya", "E. Europe Standard Time");
        ianaToWindows.put("MST7MDT", "Mountain Standard Time");
        ianaToWindows.put("Mexico/BajaNorte", "Pacific Standard Time");
        ianaToWindows.put("Mexico/BajaSur", "Mountain Standard Time");
        ianaToWindows.put("Mexico/General", "Central Standard Time (Mexico)");
        ianaToWindows.put("NZ", "New Zealand Standard Time");
        ianaToWindows.put("NZ-CHAT", "Chatham Islands Standard Time");
        ianaToWindows.put("Navajo", "Mountain Standard Time");
        ianaToWindows.put("PRC", "China Standard Time");
        ianaToWindows.put("Pacific/Apia", "Samoa Standard Time");
        ianaToWindows.put("Pacific/Auckland", "New Zealand Standard Time");
        ianaToWindows.put("Pacific/Bougainville", "Bougainville Standard Time");
        ianaToWindows.put("Pacific/Chatham", "Chatham Islands Standard Time");
        ianaToWindows.put("Pacific/Chuuk", "West Pacific Standard Time");
        ianaToWindows.put("Pacific/Easter", "Easter Island Standard Time");
        ianaToWindows.put("Pacific/Efate", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Enderbury", "Tonga Standard Time");
        ianaToWindows.put("Pacific/Fakaofo", "Tonga Standard Time");
        ianaToWindows.put("Pacific/Fiji", "Fiji Standard Time");
        ianaToWindows.put("Pacific/Funafuti", "UTC+12");
        ianaToWindows.put("Pacific/Galapagos", "Central America Standard Time");
        ianaToWindows.put("Pacific/Gambier", "UTC-09");
        ianaToWindows.put("Pacific/Guadalcanal", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Guam", "West Pacific Standard Time");
        ianaToWindows.put("Pacific/Honolulu", "Hawaiian Standard Time");
        ianaToWindows.put("Pacific/Johnston", "Hawaiian Standard Time");
        ianaToWindows.put("Pacific/Kiritimati", "Line Islands Standard Time");
        ianaToWindows.put("Pacific/Kosrae", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Kwajalein", "UTC+12");
        ianaToWindows.put("Pacific/Majuro", "UTC+12");
        ianaToWindows.put("Pacific/Marquesas", "Marquesas Standard Time");
        ianaToWindows.put("Pacific/Midway", "UTC-11");
        ianaToWindows.put("Pacific/Nauru", "UTC+12");
        ianaToWindows.put("Pacific/Niue", "UTC-11");
        ianaToWindows.put("Pacific/Norfolk", "Norfolk Standard Time");
        ianaToWindows.put("Pacific/Noumea", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Pago_Pago", "UTC-11");
        ianaToWindows.put("Pacific/Palau", "Tokyo Standard Time");
        ianaToWindows.put("Pacific/Pitcairn", "UTC-08");
        ianaToWindows.put("Pacific/Pohnpei", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Ponape", "Central Pacific Standard Time");
        ianaToWindows.put("Pacific/Port_Moresby", "West Pacific Standard Time");
        ianaToWindows.put("Pacific/Rarotonga", "Hawaiian Standard Time");
        ianaToWindows.put("Pacific/Saipan", "West Pacific Standard Time");
        ianaToWindows.put("Pacific/Samoa", "UTC-11");
        ianaToWindows.put("Pacific/Tahiti", "Hawaiian Standard Time");
        ianaToWindows.put("Pacific/Tarawa", "UTC+12");
        ianaToWindows.put("Pacific/Tongatapu", "Tonga Standard Time");
        ianaToWindows.put("Pacific/Truk", "West Pacific Standard Time");
        ianaToWindows.put("Pacific/Wake", "UTC+12");
        ianaToWindows.put("Pacific/Wallis", "UTC+12");
        ianaToWindows.put("Pacific/Yap", "West Pacific Standard Time");
        ianaToWindows.put("PST8PDT", "Pacific Standard Time");
        ianaToWindows.put("Poland", "Central European Standard Time");
        ianaToWindows.put("Portugal", "GMT Standard Time");
        ianaToWindows.put("ROK", "Korea Standard Time");
        ianaToWindows.put("Singapore", "Singapore Standard Time");
        ianaToWindows.put("SystemV/AST4", "Atlantic Standard Time");
        ianaToWindows.put("SystemV/AST4ADT", "Atlantic Standard Time");
        ianaToWindows.put("SystemV/CST6", "Central Standard Time");
        ianaToWindows.put("SystemV/CST6CDT", "Central Standard Time");
        ianaToWindows.put("SystemV/EST5", "Eastern Standard Time");
        ianaToWindows.put("SystemV/EST5EDT", "Eastern Standard Time");
        ianaToWindows.put("SystemV/HST10", "Hawaiian Standard Time");
        ianaToWindows.put("SystemV/MST7", "Mountain Standard Time");
        ianaToWindows.put("SystemV/MST7MDT", "Mountain Standard Time");
        ianaToWindows.put("SystemV/PST8", "Pacific Standard Time");
        ianaToWindows.put("SystemV/PST8PDT", "Pacific Standard Time");
        ianaToWindows.put("SystemV/YST9", "Alaskan Standard Time");
        ianaToWindows.put("SystemV/YST9YDT", "Alaskan Standard Time");
        ianaToWindows.put("Turkey", "Turkey Standard Time");
        ianaToWindows.put("UCT", "UTC");
        ianaToWindows.put("US/Alaska", "Alaskan Standard Time");
        ianaToWindows.put("US/Aleutian", "Aleutian Standard Time");
        ianaToWindows.put("US/Arizona", "Mountain Standard Time");
        ianaToWindows.put("US/Central", "Central Standard Time");
        ianaToWindows.put("US/East-Indiana", "Eastern Standard Time");
        ianaToWindows.put("US/Eastern", "Eastern Standard Time");
        ianaToWindows.put("US/Hawaii", "Hawaiian Standard Time");
        ianaToWindows.put("US/Indiana-Starke", "Central Standard Time");
        ianaToWindows.put("US/Michigan", "Eastern Standard Time");
        ianaToWindows.put("US/Mountain", "Mountain Standard Time");
        ianaToWindows.put("US/Pacific", "Pacific Standard Time");
        ianaToWindows.put("US/Pacific-New", "Pacific Standard Time");
        ianaToWindows.put("US/Samoa", "Samoa Standard Time");
        ianaToWindows.put("UTC", "UTC");
        ianaToWindows.put("Universal", "UTC");
        ianaToWindows.put("W-SU", "Russian Standard Time");
        ianaToWindows.put("WET", "W. Europe Standard Time");
        ianaToWindows.put("Zulu", "UTC");
        // Short ids that TimeZone also accepts, such as EST and PST, are keys too.
        ianaToWindows.put("EST", "Eastern Standard Time");
        ianaToWindows.put("HST", "Hawaiian Standard Time");
        ianaToWindows.put("MST", "Mountain Standard Time");
        ianaToWindows.put("ACT", "Central Standard Time");
        ianaToWindows.put("AET", "Eastern Standard Time");
        ianaToWindows.put("AGT", "Argentina Standard Time");
        ianaToWindows.put("ART", "E. Europe Standard Time");
        ianaToWindows.put("AST", "Alaskan Standard Time");
        ianaToWindows.put("BET", "E. South America Standard Time");
        ianaToWindows.put("BST", "Bangladesh Standard Time");
        ianaToWindows.put("CAT", "W. Central Africa Standard Time");
        ianaToWindows.put("CNT", "Newfoundland Standard Time");
        ianaToWindows.put("CST", "Central Standard Time");
        ianaToWindows.put("CTT", "China Standard Time");
        ianaToWindows.put("EAT", "E. Africa Standard Time");
        ianaToWindows.put("ECT", "Central European Standard Time");
        ianaToWindows.put("IET", "Eastern Standard Time");
        ianaToWindows.put("IST", "India Standard Time");
        ianaToWindows.put("JST", "Tokyo Standard Time");
        ianaToWindows.put("MIT", "Samoa Standard Time");
        ianaToWindows.put("NET", "Caucasus Standard Time");
        ianaToWindows.put("NST", "New Zealand Standard Time");
        ianaToWindows.put("PLT", "Pakistan Standard Time");
        ianaToWindows.put("PNT", "Mountain Standard Time");
        ianaToWindows.put("PRT", "Atlantic Standard Time");
        ianaToWindows.put("PST", "Pacific Standard Time");
        ianaToWindows.put("SST", "Central Pacific Standard Time");
        ianaToWindows.put("SAST", "South Africa Standard Time");
        ianaToWindows.put("VST", "SE Asia Standard Time");

        // map Windows to IANA time zone ids
        windowsToIana.put("Afghanistan Standard Time", "Asia/Kabul");
        // Keys are matched exactly: a name differing in case or spacing misses, and
        // resolveIanaZone throws; variants with a (Mexico) suffix are separate keys.
        windowsToIana.put("Alaskan Standard Time", "America/Anchorage");
        windowsToIana.put("Aleutian Standard Time", "America/Adak");
        windowsToIana.put("Altai Standard Time", "Asia/Barnaul");
        windowsToIana.put("Arab Standard Time", "Asia/Riyadh");
        windowsToIana.put("Arabian Standard Time", "Asia/Dubai");
        windowsToIana.put("Arabic Standard Time", "Asia/Baghdad");
        windowsToIana.put("Argentina Standard Time", "America/Buenos_Aires");
        windowsToIana.put("Astrakhan Standard Time", "Europe/Astrakhan");
        windowsToIana.put("Atlantic Standard Time", "America/Halifax");
        windowsToIana.put("AUS Central Standard Time", "Australia/Darwin");
        windowsToIana.put("Aus Central W. Standard Time", "Australia/Eucla");
        windowsToIana.put("AUS Eastern Standard Time", "Australia/Sydney");
        windowsToIana.put("Azerbaijan Standard Time", "Asia/Baku");
        windowsToIana.put("Azores Standard Time", "Atlantic/Azores");
        windowsToIana.put("Bahia Standard Time", "America/Bahia");
        windowsToIana.put("Bangladesh Standard Time", "Asia/Dhaka");
        windowsToIana.put("Belarus Standard Time", "Europe/Minsk");
        windowsToIana.put("Bougainville Standard Time", "Pacific/Bougainville");
        windowsToIana.put("Canada Central Standard Time", "America/Regina");
        windowsToIana.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        windowsToIana.put("Caucasus Standard Time", "Asia/Yerevan");
        windowsToIana.put("Cen. Australia Standard Time", "Australia/Adelaide");
        windowsToIana.put("Central America Standard Time", "America/Guatemala");
        windowsToIana.put("Central Asia Standard Time", "Asia/Almaty");
        windowsToIana.put("Central Brazilian Standard Time", "America/Cuiaba");
        windowsToIana.put("Central Europe Standard Time", "Europe/Budapest");
        windowsToIana.put("Central European Standard Time", "Europe/Warsaw");
        windowsToIana.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        windowsToIana.put("Central Standard Time (Mexico)", "America/Mexico_City");
        windowsToIana.put("Central Standard Time", "America/Chicago");
        windowsToIana.put("Chatham Islands Standard Time", "Pacific/Chatham");
        windowsToIana.put("China Standard Time", "Asia/Shanghai");
        windowsToIana.put("Cuba Standard Time", "America/Havana");
        windowsToIana.put("Dateline Standard Time", "Etc/GMT+12");
        windowsToIana.put("E. Africa Standard Time", "Africa/Nairobi");
        windowsToIana.put("E. Australia Standard Time", "Australia/Brisbane");
        windowsToIana.put("E. Europe Standard Time", "Europe/Chisinau");
        windowsToIana.put("E. South America Standard Time", "America/Sao_Paulo");
        windowsToIana.put("Easter Island Standard Time", "Pacific/Easter");
        windowsToIana.put("Eastern Standard Time (Mexico)", "America/Cancun");
        windowsToIana.put("Eastern Standard Time", "America/New_York");
        windowsToIana.put("Egypt Standard Time", "Africa/Cairo");
        windowsToIana.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        windowsToIana.put("Fiji Standard Time", "Pacific/Fiji");
        windowsToIana.put("FLE Standard Time", "Europe/Kiev");
        windowsToIana.put("Georgian Standard Time", "Asia/Tbilisi");
        windowsToIana.put("GMT Standard Time", "Europe/London");
        windowsToIana.put("Greenland Standard Time", "America/Godthab");
        windowsToIana.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        windowsToIana.put("GTB Standard Time", "Europe/Bucharest");
        windowsToIana.put("Haiti Standard Time", "America/Port-au-Prince");
        windowsToIana.put("Hawaiian Standard Time", "Pacific/Honolulu");
        windowsToIana.put("India Standard Time", "Asia/Calcutta");
        windowsToIana.put("Iran Standard Time", "Asia/Tehran");
        windowsToIana.put("Israel Standard Time", "Asia/Jerusalem");
        windowsToIana.put("Jordan Standard Time", "Asia/Amman");
        windowsToIana.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
        windowsToIana.put("Korea Standard Time", "Asia/Seoul");
        windowsToIana.put("Libya Standard Time", "Africa/Tripoli");
        windowsToIana.put("Line Islands Standard Time", "Pacific/Kiritimati");
        windowsToIana.put("Lord Howe Standard Time", "Australia/Lord_Howe");
        windowsToIana.put("Magadan Standard Time", "Asia/Magadan");
        windowsToIana.put("Marquesas Standard Time", "Pacific/Marquesas");
        windowsToIana.put("Mauritius Standard Time", "Indian/Mauritius");
        windowsToIana.put("Middle East Standard Time", "Asia/Beirut");
        windowsToIana.put("Montevideo Standard Time", "America/Montevideo");
        windowsToIana.put("Morocco Standard Time", "Africa/Casablanca");
        windowsToIana.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        windowsToIana.put("Mountain Standard Time", "America/Denver");
        windowsToIana.put("Myanmar Standard Time", "Asia/Rangoon");
        windowsToIana.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        windowsToIana.put("Namibia Standard Time", "Africa/Windhoek");
        windowsToIana.put("Nepal Standard Time", "Asia/Katmandu");
        windowsToIana.put("New Zealand Standard Time", "Pacific/Auckland");
        windowsToIana.put("Newfoundland Standard Time", "America/St_Johns");
        windowsToIana.put("Norfolk Standard Time", "Pacific/Norfolk");
        windowsToIana.put("North Asia East Standard Time", "Asia/Irkutsk");
        windowsToIana.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        windowsToIana.put("North Korea Standard Time", "Asia/Pyongyang");
        windowsToIana.put("Omsk Standard Time", "Asia/Omsk");
        windowsToIana.put("Pacific SA Standard Time", "America/Santiago");
        windowsToIana.put("Pacific Standard Time (Mexico)", "America/Tijuana");
        windowsToIana.put("Pacific Standard Time", "America/Los_Angeles");
        windowsToIana.put("Pakistan Standard Time", "Asia/Karachi");
        windowsToIana.put("Paraguay Standard Time", "America/Asuncion");
        windowsToIana.put("Romance Standard Time", "Europe/Paris");
        windowsToIana.put("Russia Time Zone 10", "Asia/Srednekolymsk");
        windowsToIana.put("Russia Time Zone 11", "Asia/Kamchatka");
        windowsToIana.put("Russia Time Zone 3", "Europe/Samara");
        windowsToIana.put("Russian Standard Time", "Europe/Moscow");
        windowsToIana.put("SA Eastern Standard Time", "America/Cayenne");
        windowsToIana.put("SA Pacific Standard Time", "America/Bogota");
        windowsToIana.put("SA Western Standard Time", "America/La_Paz");
        windowsToIana.put("Saint Pierre Standard Time", "America/Miquelon");
        windowsToIana.put("Sakhalin Standard Time", "Asia/Sakhalin");
        windowsToIana.put("Samoa Standard Time", "Pacific/Apia");
        windowsToIana.put("SE Asia Standard Time", "Asia/Bangkok");
        windowsToIana.put("Singapore Standard Time", "Asia/Singapore");
        windowsToIana.put("South Africa Standard Time", "Africa/Johannesburg");
        windowsToIana.put("Sri Lanka Standard Time", "Asia/Colombo");
        windowsToIana.put("Syria Standard Time", "Asia/Damascus");
        windowsToIana.put("Taipei Standard Time", "Asia/Taipei");
        windowsToIana.put("Tasmania Standard Time", "Australia/Hobart");
        windowsToIana.put("Tocantins Standard Time", "America/Araguaina");
        windowsToIana.put("Tokyo Standard Time", "Asia/Tokyo");
        windowsToIana.put("Tomsk Standard Time", "Asia/Tomsk");
        windowsToIana.put("Tonga Standard Time", "Pacific/Tongatapu");
        windowsToIana.put("Transbaikal Standard Time", "Asia/Chita");
        windowsToIana.put("Turkey Standard Time", "Europe/Istanbul");
        windowsToIana.put("Turks And Caicos Standard Time", "America/Grand_Turk");
        windowsToIana.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        windowsToIana.put("US Eastern Standard Time", "America/Indianapolis");
        windowsToIana.put("US Mountain Standard Time", "America/Phoenix");
        windowsToIana.put("UTC", "Etc/GMT");
        windowsToIana.put("UTC+12", "Etc/GMT-12");
        windowsToIana.put("UTC-02", "Etc/GMT+2");
        windowsToIana.put("UTC-08", "Etc/GMT+8");
        windowsToIana.put("UTC-09", "Etc/GMT+9");
        windowsToIana.put("UTC-11", "Etc/GMT+11");
        windowsToIana.put("Venezuela Standard Time", "America/Caracas");
        windowsToIana.put("Vladivostok Standard Time", "Asia/Vladivostok");
        windowsToIana.put("W. Australia Standard Time", "Australia/Perth");
        windowsToIana.put("W. Central Africa Standard Time", "Africa/Lagos");
        windowsToIana.put("W. Europe Standard Time", "Europe/Berlin");
        windowsToIana.put("W. Mongolia Standard Time", "Asia/Hovd");
        windowsToIana.put("West Asia Standard Time", "Asia/Tashkent");
        windowsToIana.put("West Bank Standard Time", "Asia/Hebron");
        windowsToIana.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        windowsToIana.put("Yakutsk Standard Time", "Asia/Yakutsk");

        // alternative Windows names mapped to the ids used above
        windowsAliases.put("Turks and Caicos Standard Time", "Turks And Caicos Standard Time");
        // Each value is a windowsToIana key, so Coordinated Universal Time goes to UTC and then to
        // Etc/GMT.
        windowsAliases.put("Cabo Verde Standard Time", "Cape Verde Standard Time");
        windowsAliases.put("Coordinated Universal Time", "UTC");
        windowsAliases.put("West Bank Gaza Standard Time", "West Bank Standard Time");
        windowsAliases.put("Jerusalem Standard Time", "Israel Standard Time");
        windowsAliases.put("Russia TZ 1 Standard Time", "Kaliningrad Standard Time");
        windowsAliases.put("Russia TZ 2 Standard Time", "Russian Standard Time");
        windowsAliases.put("Russia TZ 3 Standard Time", "Russia Time Zone 3");
        windowsAliases.put("Russia TZ 4 Standard Time", "Ekaterinburg Standard Time");
        windowsAliases.put("Russia TZ 6 Standard Time", "North Asia Standard Time");
        windowsAliases.put("Russia TZ 7 Standard Time", "North Asia East Standard Time");
        windowsAliases.put("Russia TZ 8 Standard Time", "Yakutsk Standard Time");
        windowsAliases.put("Russia TZ 9 Standard Time", "Vladivostok Standard Time");
        windowsAliases.put("Russia TZ 10 Standard Time", "Russia Time Zone 10");
        windowsAliases.put("Russia TZ 11 Standard Time", "Russia Time Zone 11");
        windowsAliases.put("Novosibirsk Standard Time", "N. Central Asia Standard Time");
        windowsAliases.put("Malay Peninsula Standard Time", "Singapore Standard Time");

        // UTC offsets of short time zone abbreviations
        abbreviationOffsets.put("ACDT", "+1030");
        // Each value is a sign, two hour digits and two minute digits: +0930 is nine and a half
        // hours ahead of UTC.
        abbreviationOffsets.put("ACST", "+0930");
        abbreviationOffsets.put("ADT", "-0300");
        abbreviationOffsets.put("AEDT", "+1100");
        abbreviationOffsets.put("AEST", "+1000");
        abbreviationOffsets.put("AHDT", "-0900");
        abbreviationOffsets.put("AHST", "-1000");
        abbreviationOffsets.put("AST", "-0400");
        abbreviationOffsets.put("AT", "-0200");
        abbreviationOffsets.put("AWDT", "+0900");
        abbreviationOffsets.put("AWST", "+0800");
        abbreviationOffsets.put("BAT", "+0300");
        abbreviationOffsets.put("BDST", "+0200");
        abbreviationOffsets.put("BET", "-1100");
        abbreviationOffsets.put("BST", "-0300");
        abbreviationOffsets.put("BT", "+0300");
        abbreviationOffsets.put("BZT2", "-0300");
        abbreviationOffsets.put("CADT", "+1030");
        abbreviationOffsets.put("CAST", "+0930");
        abbreviationOffsets.put("CAT", "-1000");
        abbreviationOffsets.put("CCT", "+0800");
        abbreviationOffsets.put("CDT", "-0500");
        abbreviationOffsets.put("CED", "+0200");
        abbreviationOffsets.put("CET", "+0100");
        abbreviationOffsets.put("CEST", "+0200");
        abbreviationOffsets.put("CST", "-0600");
        abbreviationOffsets.put("EAST", "+1000");
        abbreviationOffsets.put("EDT", "-0400");
        abbreviationOffsets.put("EED", "+0300");
        abbreviationOffsets.put("EET", "+0200");
        abbreviationOffsets.put("EEST", "+0300");
        abbreviationOffsets.put("EST", "-0500");
        abbreviationOffsets.put("FST", "+0200");
        abbreviationOffsets.put("FWT", "+0100");
        abbreviationOffsets.put("GMT", "+0000");
        abbreviationOffsets.put("GST", "+1000");
        abbreviationOffsets.put("HDT", "-0900");
        abbreviationOffsets.put("HST", "-1000");
        abbreviationOffsets.put("IDLE", "+1200");
        abbreviationOffsets.put("IDLW", "-1200");
        abbreviationOffsets.put("IST", "+0530");
        abbreviationOffsets.put("IT", "+0330");
        abbreviationOffsets.put("JST", "+0900");
        abbreviationOffsets.put("JT", "+0700");
        abbreviationOffsets.put("MDT", "-0600");
        abbreviationOffsets.put("MED", "+0200");
        abbreviationOffsets.put("MET", "+0100");
        abbreviationOffsets.put("MEST", "+0200");
        abbreviationOffsets.put("MEWT", "+0100");
        abbreviationOffsets.put("MST", "-0700");
        abbreviationOffsets.put("MT", "+0800");
        abbreviationOffsets.put("NDT", "-0230");
        abbreviationOffsets.put("NFT", "-0330");
        abbreviationOffsets.put("NT", "-1100");
        abbreviationOffsets.put("NST", "+0630");
        abbreviationOffsets.put("NZ", "+1100");
        abbreviationOffsets.put("NZST", "+1200");
        abbreviationOffsets.put("NZDT", "+1300");
        abbreviationOffsets.put("NZT", "+1200");
        abbreviationOffsets.put("PDT", "-0700");
        abbreviationOffsets.put("PST", "-0800");
        abbreviationOffsets.put("ROK", "+0900");
        abbreviationOffsets.put("SAD", "+1000");
        abbreviationOffsets.put("SAST", "+0900");
        abbreviationOffsets.put("SAT", "+0900");
        abbreviationOffsets.put("SDT", "+1000");
        abbreviationOffsets.put("SST", "+0200");
        abbreviationOffsets.put("SWT", "+0100");
        abbreviationOffsets.put("USZ3", "+0400");
        abbreviationOffsets.put("USZ4", "+0500");
        abbreviationOffsets.put("USZ5", "+0600");
        abbreviationOffsets.put("USZ6", "+0700");
        abbreviationOffsets.put("UT", "-0000");
        abbreviationOffsets.put("UTC", "-0000");
        abbreviationOffsets.put("UZ10", "+1100");
        abbreviationOffsets.put("WAT", "-0100");
        abbreviationOffsets.put("WET", "-0000");
        abbreviationOffsets.put("WST", "+0800");
        abbreviationOffsets.put("YDT", "-0800");
        abbreviationOffsets.put("YST", "-0900");
        abbreviationOffsets.put("ZP4", "+0400");
        abbreviationOffsets.put("ZP5", "+0500");
        abbreviationOffsets.put("ZP6", "+0600");
    }

    /**
     * Maps an alternative name to its main name, then the main name to its IANA-style id, with
     * exact, case-sensitive lookups; throws DateFormatException when the name is in neither map.
     */
    public static String resolveIanaZone(String tz) throws ParseFailureException
    {
        // map known aliases to the Windows id used as key
        String alias = DateTimeValue.windowsAliases.get(tz);
        if (alias != null)
            tz = alias;

        // start processing the time zone id
        String ret = DateTimeValue.windowsToIana.get(tz);

        if (ret != null)
            return ret;

        throw new DateFormatException("Unable to resolve the timezone \"" + tz + "\" to one recognized by the system.");
    }

    /***
     * Lazily creates the shared array of standard date/time formats
     */
    private static void initStandardFormats()
    {
        // Lazy init with two checks: the volatile field is read without a lock, checked again
        // under the lock, and a fully filled local array is published in one write.
        if (standardFormats == null)
        {
            synchronized ("")
            {

                // A thread that waited for the lock finds the array built and leaves it.
                if (standardFormats == null)
                {
                    // filled before it is published to the field, so no thread sees an entry unset
                    DateFormat[] standardFormats = new DateFormat[24];

                    // g
                    standardFormats[0] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    // G
                    standardFormats[1] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                    // Indexes 0 to 15 are date style by time style, each running SHORT, MEDIUM,
                    // LONG, FULL: index = 4 * (3 - dateStyle) + (3 - timeStyle) with FULL = 0 and
                    // SHORT = 3, so FULL date with MEDIUM time is 13.
                    standardFormats[2] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
                    standardFormats[3] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
                    standardFormats[4] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    standardFormats[5] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    standardFormats[6] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
                    standardFormats[7] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);
                    standardFormats[8] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    standardFormats[9] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
                    standardFormats[10] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                    standardFormats[11] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);
                    // f
                    standardFormats[12] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
                    // F, U
                    standardFormats[13] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
                    standardFormats[14] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
                    standardFormats[15] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
                    // 16 to 19 are date-only and 20 to 23 time-only styles, all built with the
                    // default locale at first use.
                    standardFormats[16] = DateFormat.getDateInstance(DateFormat.SHORT);    // d
                    standardFormats[17] = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    standardFormats[18] = DateFormat.getDateInstance(DateFormat.LONG);
                    standardFormats[19] = DateFormat.getDateInstance(DateFormat.FULL);     // D
                    standardFormats[20] = DateFormat.getTimeInstance(DateFormat.SHORT);    // t
                    standardFormats[21] = DateFormat.getTimeInstance(DateFormat.MEDIUM);   // T
                    standardFormats[22] = DateFormat.getTimeInstance(DateFormat.LONG);
                    standardFormats[23] = DateFormat.getTimeInstance(DateFormat.FULL);
                    DateTimeValue.standardFormats = standardFormats;
                }
            }
        }
    }

    /**
     * Converts pattern letters outside single quotes to SimpleDateFormat letters, copying quoted
     * text unchanged, and caches the result per input. Rewrites: f and F to S, Z to ZZZ, z to Z,
     * dddd to EEEE, ddd to EEE, t to a, g to G. Example: HH:mm:ss.fff tt becomes HH:mm:ss.SSS aa.
     */
    static String toJavaPattern(String pattern)
    {
        if (SettingsUtil.isNullOrEmpty(pattern))
            return pattern;

        if (convertedPatterns.containsKey(pattern))
            return (String)convertedPatterns.get(pattern);

        StringBuffer target = new StringBuffer();
        int startpos = 0;
        int endpos = -1;
        boolean txt = true;

        do
        {
            // Segments alternate at each quote; since startpos becomes the quote's index, each
            // quote is copied at the start of the next segment. Example: yyyy-MM-dd'T'HH splits
            // into yyyy-MM-dd, 'T and 'HH.
            endpos = pattern.indexOf("'", endpos + 1);
            int end = endpos;

            if (txt)
            {
                if (endpos == -1)
                    end = pattern.length();

                // Order matters: Z to ZZZ runs before z to Z, so zzz ends as ZZZ, not nine Zs;
                // dddd runs before ddd, so four d's become EEEE rather than EEEd.
                target.append(pattern.substring(startpos, end).replaceAll("f", "S")
                        .replaceAll("F", "S")
                        .replaceAll("Z", "ZZZ")
                        .replaceAll("z", "Z")
                        .replaceAll("dddd", "EEEE")
                        .replaceAll("ddd", "EEE")
                        .replaceAll("t", "a")
                        .replaceAll("g", "G"));
                txt = false;
            }
            else
            {
                target.append(pattern.substring(startpos, end));
                txt = true;
            }

            startpos = endpos;
        }
        while (endpos > -1);

        // The same input always gives the same output, so the cache only saves the string work.
        convertedPatterns.put(pattern, target.toString());

        return target.toString();
    }

    /*
    * Date/Ticks Conversion
    */
    private static long ticksToMillis(long ticks)
    {
        // Ticks are 100-ns units, 10000 per millisecond; the division truncates toward zero, and
        // the shift of 62135596800000 ms is 719162 whole days between the two scales' zero points.
        return (ticks / 10000L) - 62135596800000L;
    }

    private static long millisToTicks(long millis, int nanos)
    {
        // Inverse of ticksToMillis; the second argument is added as ticks, so callers pass nanos /
        // 100.
        return (10000L * (millis + 62135596800000L)) + nanos;
    }

    private static long fileTimeToMillis(long ticks)
    {
        // The same tick size with a shift of 11644473600000 ms, 134774 whole days.
        return (ticks / 10000L) - 11644473600000L;
    }

    private static long millisToFileTime(long millis, int nanos)
    {
        // Inverse of fileTimeToMillis, with the extra ticks added as given.
        return (10000L * (millis + 11644473600000L)) + nanos;
    }

    /***
     * Requires the first week of a year to have all seven days
     */
    private void applyMinDays()
    {
        // Makes WEEK_OF_YEAR count week 1 from the first week lying wholly inside the year.
        calendar.setMinimalDaysInFirstWeek(7);
    }

    /***
     * Builds the calendar from the wrapped Date on first use
     */
    private void ensureCalendar()
    {
        // Builds the calendar in the default zone from source once and then drops source; instance
        // methods that read calendar fields call this first, while getJavaDate and clone handle
        // both states themselves.
        if (calendar == null)
        {
            calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
            // setTime copies the instant; the fixed fields passed above are replaced.
            calendar.setTime(source);
            applyMinDays();
            source = null;
        }
    }

    // per-thread calendar reused for field based conversions
    private static final ThreadLocal<Calendar> threadCalendar = new ThreadLocal<Calendar>();

    // names other files use for members above
    public int getDay() { return getDayOfMonth(); }
    /**
     * 0 for Sunday to 6 for Saturday, not the ISO numbering.
     */
    public int getDayOfWeek() { return getDayOfWeekIndex(); }
    /**
     * The whole fraction of the second, milliseconds included, not the nanos field alone.
     */
    public int getNanos() { return getFullNanos(); }
    public long getTicks() { return toTicks(); }
    /**
     * The stored Date while set, otherwise a new one from the calendar.
     */
    public Date toDate() { return getJavaDate(); }
    public long toEpochMillis() { return toUnixMillis(); }
    /**
     * Same lookups and exceptions as resolveTimeZone.
     */
    public static TimeZone zoneOf(String tz) throws ParseFailureException { return resolveTimeZone(tz); }
}
