/*
 * Converts values between Java objects, strings and JDBC-style type codes, and formats values back
 * to text, following per-connection settings. The constructor is private, so instances come only
 * from the static DEFAULT template and its copy(). fromClientProperties and fromServerProperties
 * copy that template and then apply connection properties through the setters. Conversion enters
 * at convert or convertToSqlType, which dispatch on the type code to a convertX method: strings go
 * through convertString to convertStringToType and its parseX helpers, and other objects go to the
 * matching toX method. Dates and times become DateTimeValue or TimeValue values whose kind (1 for
 * date-only, 2 for time-only, 0 for timestamps) later decides which pattern formatValue uses.
 */
package CyriRex;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements ValueConverter through convert and formatValue. The two DecimalFormat/NumberFormat
 * fields are reconfigured in place during parsing and formatting, which is why copy() gives every
 * instance its own clones.
 */
public class DefaultValueConverter implements ValueConverter
{
    /**
     * Reference locale for number parsing. The parse helpers use the plain JDK parsers first only
     * when the instance locale equals it, and invariantDecimalString pins numberFormat to it.
     */
    private static Locale DEFAULT_LOCALE = Locale.US;
    /**
     * Template from which both factories and copy() start. The static block fills in its locale
     * and formats. Because the field is public and not final, assigning it changes what later
     * factory calls copy.
     */
    public static DefaultValueConverter DEFAULT;
    private boolean checkNumericDateRanges;
    private boolean replaceInvalidDatesWithNull;
    private boolean replaceInvalidValuesWithNull;
    private boolean convertDatetimeToGmt;
    private boolean appendZeroSuffixToDecimal;
    private boolean stripFraction;
    private boolean reportsGmtTime;
    /**
     * Number of millisecond digits kept on TIMESTAMP parses. parseDateValue truncates only for 0,
     * 1 or 2; values of 3 and above, and negative values, leave the milliseconds intact.
     */
    private int defaultTimestampScale;
    private boolean useGmtForDates;
    private boolean useTimeZoneForTime;
    private boolean useRsbTime;
    /**
     * Boxed flag read by formatWithPattern. When it is true, Boolean values are written as "1" or
     * "0" instead of "true" or "false".
     */
    private Boolean booleanAsBit;
    private boolean invariantDecimalString;
    private boolean preferNetDateFormat;
    private boolean preferNetTimeFormat;
    private String[] preferredDateFormats;
    private String[] preferredTimeFormats;
    private String dateTimeFormat;
    private String localDatetimeFormat;
    private String dateFormat;
    private String timeFormat;
    private TimeValue.TimeOptions timeFormatOptions;
    /**
     * Name of the text encoding that parseBinary decodes. It is read from global settings in the
     * constructor, with "BASE64" as the default.
     */
    private String binaryDataFormat;
    private RoundingMode roundingMode;
    /**
     * Anchor time in ticks for time-only values. -1 means unset, and getBaseTime replaces it with
     * DateConstants.DEFAULT_BASE_TIME on first use.
     */
    private long baseTime;
    /**
     * Where the converter was built. parseDateWithFormats forces date-only parsing of short
     * strings only for Client and Other.
     */
    private DateOrigin origin;
    private DecimalFormat decimalFormat;
    private NumberFormat numberFormat;
    /**
     * Numeric time encoding chosen by setPreferredDateFormats: 0 means none, 1 means the TIMETICKS
     * marker and 2 means the UNIXMILIS marker. parseTimeOrDate tries tick parsing only when this
     * is non-zero.
     */
    private int unixFormatMode;
    /**
     * Only stored and carried over by copy() in this class.
     */
    private ValueFormatter valueFormatter;
    private Locale locale;
    
    static {
        // The private constructor leaves locale, decimalFormat and numberFormat null. They must be
        // set here, because copy() calls clone() on both formats and would fail on a template
        // without them.
        DEFAULT = new DefaultValueConverter();
        DEFAULT.locale = DEFAULT_LOCALE;
        DEFAULT.decimalFormat = (DecimalFormat)DecimalFormat.getInstance(DEFAULT.locale);
        DEFAULT.numberFormat = NumberFormat.getInstance(DEFAULT.locale);
    }
    
    /**
     * Builds a converter for client-side use. It copies DEFAULT, then sets GMT handling, the
     * output patterns for date, time and timestamp, and the decimal options. Empty pattern
     * properties fall back to fixed ISO-like patterns. The preferred format lists are replaced
     * with empty arrays, which also resets unixFormatMode to 0.
     */
    public static DefaultValueConverter fromClientProperties(final ConnectionProperties source) {
        final DefaultValueConverter converter = DefaultValueConverter.DEFAULT.copy();
        converter.setUseGmtForDates(source.getProperty(PropertyKey.UseGMTForDates, false));
        // reportsGmtTime and convertDatetimeToGmt are both read from the same
        // "convertdatetimetogmt" key here, so in client converters they always hold the same
        // value.
        converter.setReportsGmtTime(getBooleanSetting(source, "convertdatetimetogmt", false));
        converter.setConvertDatetimeToGmt(getBooleanSetting(source, "convertdatetimetogmt", false));
        final String dateTimeFormat = source.getProperty("DateTimeStringFormat");
        converter.setDateTimeFormat(SettingsUtil.isNullOrEmpty(dateTimeFormat) ? "yyyy-MM-dd'T'HH:mm:ss.fffzzz" : dateTimeFormat);
        final String dateFormat = source.getProperty("DateStringFormat");
        converter.setDateFormat(SettingsUtil.isNullOrEmpty(dateFormat) ? "yyyy-MM-dd" : dateFormat);
        final String timeFormat = source.getProperty("TimeStringFormat");
        converter.setTimeFormat(SettingsUtil.isNullOrEmpty(timeFormat) ? "HH:mm:ss.fff" : timeFormat);
        converter.setPreferredDateFormats(new String[0]);
        converter.setPreferNetDateFormat(source.getProperty(PropertyKey.PreferNETDateFormat, true));
        converter.setPreferredTimeFormats(new String[0]);
        converter.setPreferNetTimeFormat(source.getProperty(PropertyKey.PreferNETTimeFormat, true));
        converter.setOrigin(DateOrigin.Client);
        converter.setBooleanAsBit(getBooleanSetting(source, "BooleanAsBit", false));
        // The client factory fixes the timestamp scale at 3 digits. The server factory reads it
        // from "defaulttimestampscale".
        converter.setDefaultTimestampScale(3);
        converter.setUseRsbTime(source.getProperty(PropertyKey.UseRSBTime, false));
        // setInvariantDecimalString rebuilds numberFormat from the locale inherited from DEFAULT.
        // With the flag set, numbers format in the US style whatever locale is set later.
        converter.setInvariantDecimalString(getBooleanSetting(source, "invariantdecimalstring", false));
        converter.setAppendZeroSuffixToDecimal(getBooleanSetting(source, "AppendZeroSuffixToDecimal", true));
        // The property is parsed so that only a "HalfUp" setting selects HALF_UP. Anything else
        // keeps banker's rounding (HALF_EVEN).
        converter.setRoundingMode(parseRoundingMode(source.getProperty("DecimalRoundingMode")));
        return converter;
    }
    
    /**
     * Builds a converter for server-side parsing. It copies DEFAULT, then reads the GMT and
     * time-zone flags, merged preferred format lists, the invalid-value policies, the timestamp
     * scale, the empty-date base time and the decimal options. It sets the time parsing options
     * last, because they depend on the time-zone flag set earlier.
     */
    public static DefaultValueConverter fromServerProperties(final ConnectionProperties source) {
        final DefaultValueConverter converter = DefaultValueConverter.DEFAULT.copy();
        converter.setUseGmtForDates(source.getProperty(PropertyKey.UseGMTForDates, false));
        converter.setUseTimeZoneForTime(source.getProperty(PropertyKey.UseTimeZoneForTime, true));
        converter.setConvertDatetimeToGmt(getBooleanSetting(source, "convertdatetimetogmt", false));
        converter.setReportsGmtTime(source.getProperty(PropertyKey.ReportsGMTTime, true));
        // Merges the list and string forms of the property. The result may be null when neither is
        // set, and setPreferredDateFormats accepts that and leaves unixFormatMode at 0.
        converter.setPreferredDateFormats(getPreferredDateFormats(source));
        converter.setPreferredTimeFormats(getPreferredTimeFormats(source));
        converter.setPreferNetDateFormat(source.getProperty(PropertyKey.PreferNETDateFormat, true));
        converter.setPreferNetTimeFormat(source.getProperty(PropertyKey.PreferNETTimeFormat, true));
        converter.setDateFormat("yyyy-MM-dd");
        converter.setLocalDatetimeFormat(source.getProperty(PropertyKey.SourceLocalDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        converter.setReplaceInvalidDatesWithNull(getBooleanSetting(source, "replaceinvaliddateswithnull", false));
        converter.setReplaceInvalidValuesWithNull(getBooleanSetting(source, "ReplaceInvalidValuesWithNull", false));
        converter.setOrigin(DateOrigin.Server);
        converter.setDefaultTimestampScale(getIntSetting(source, "defaulttimestampscale", 3));
        // "EmptyDateValue" is parsed with the pattern MMM/dd/yyyy by setBaseTime. A missing or
        // unparseable value leaves -1, so getBaseTime supplies the default later.
        converter.setBaseTime(SettingsUtil.orDefault(source.getProperty("EmptyDateValue"), null));
        converter.setUseRsbTime(source.getProperty(PropertyKey.UseRSBTime, false));
        converter.setCheckNumericDateRanges(source.getProperty(PropertyKey.CheckNumericDateRanges, true));
        converter.setAppendZeroSuffixToDecimal(getBooleanSetting(source, "AppendZeroSuffixToDecimal", true));
        converter.setRoundingMode(parseRoundingMode(source.getProperty("DecimalRoundingMode")));
        converter.setDateTimeFormat(source.getProperty(PropertyKey.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
        // options.ignoreTimeZone is the inverse of useTimeZoneForTime, which was set a few lines
        // above. This block must stay after that setter, or it would read the copied default
        // instead.
        final TimeValue.TimeOptions options = TimeValue.options();
        options.ignoreTimeZone = !converter.useTimeZoneForTime;
        converter.setTimeFormatOptions(options);
        return converter;
    }
    
    /**
     * Returns HALF_UP only when the value matches "HalfUp" through SettingsUtil's trimmed,
     * case-insensitive comparison. Any other input gives HALF_EVEN.
     */
    public static RoundingMode parseRoundingMode(final String value) {
        return SettingsUtil.equalsIgnoreCaseTrimmed(value, "HalfUp") ? RoundingMode.HALF_UP : RoundingMode.HALF_EVEN;
    }
    
    /**
     * Maps the mode to the int constants accepted by the legacy BigDecimal.setScale(int, int): 4
     * is ROUND_HALF_UP and 6 is ROUND_HALF_EVEN. Every mode other than HALF_UP falls to 6, so only
     * these two roundings are ever applied.
     */
    private int toRoundingConstant(final RoundingMode mode) {
        return (mode == RoundingMode.HALF_UP) ? 4 : 6;
    }
    
    /**
     * Builds a date with no time part and marks it kind 1. formatValue then writes it with
     * dateFormat, and convertDateOnly returns kind-1 values unchanged.
     */
    public static DateTimeValue ofDate(final int year, final int month, final int day) {
        final DateTimeValue value = new DateTimeValue(year, month, day);
        value.setKind(1);
        return value;
    }
    
    /**
     * Despite the name, the values are placed on the fixed date 0001-01-01 and marked kind 2, so
     * formatValue writes them with timeFormat.
     */
    public static DateTimeValue ofDateTime(final int hour, final int minute, final int second, final int millisecond) {
        final DateTimeValue value = new DateTimeValue(1, 1, 1, hour, minute, second, millisecond);
        value.setKind(2);
        return value;
    }
    
    /**
     * Milliseconds come from integer division of the nanoseconds, and the full nanoseconds are
     * stored as well. For example, 123456789 ns gives millisecond 123 with nanos 123456789.
     */
    public static DateTimeValue fromLocalDateTime(final LocalDateTime value) {
        final DateTimeValue dateValue = new DateTimeValue(value.getYear(), value.getMonthValue(), value.getDayOfMonth(), value.getHour(), value.getMinute(), value.getSecond(), value.getNano() / 1000000);
        dateValue.setNanos(value.getNano());
        return dateValue;
    }
    
    /**
     * Sets defaults for everything except locale and the two formats, which the static block or
     * copy() supplies. useGmtForDates and binaryDataFormat come from the global SettingsHolder
     * properties, though copy() overwrites both right away.
     */
    private DefaultValueConverter() {
        this.reportsGmtTime = false;
        this.convertDatetimeToGmt = false;
        this.stripFraction = false;
        this.appendZeroSuffixToDecimal = true;
        this.preferredDateFormats = new String[0];
        this.preferredTimeFormats = new String[0];
        this.unixFormatMode = 0;
        this.useGmtForDates = SettingsHolder.settings.getProperty(PropertyKey.UseGMTForDates, false);
        this.useTimeZoneForTime = true;
        this.timeFormatOptions = TimeValue.options();
        this.replaceInvalidValuesWithNull = false;
        this.roundingMode = RoundingMode.HALF_EVEN;
        this.dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
        this.binaryDataFormat = SettingsHolder.settings.getProperty(PropertyKey.BinaryDataFormat, "BASE64");
        this.baseTime = -1L;
        this.defaultTimestampScale = 3;
        this.origin = DateOrigin.Other;
        this.booleanAsBit = false;
        this.localDatetimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    }
    
    /**
     * Makes an independent converter carrying over every field. Both number formats are cloned, so
     * parsing or formatting on one instance does not change the other's format settings. The
     * arrays, timeFormatOptions and valueFormatter are assigned by reference, so both instances
     * point at the same objects.
     */
    public DefaultValueConverter copy() {
        final DefaultValueConverter converter = new DefaultValueConverter();
        converter.reportsGmtTime = this.reportsGmtTime;
        converter.useTimeZoneForTime = this.useTimeZoneForTime;
        converter.timeFormatOptions = this.timeFormatOptions;
        converter.convertDatetimeToGmt = this.convertDatetimeToGmt;
        converter.preferredDateFormats = this.preferredDateFormats;
        converter.preferredTimeFormats = this.preferredTimeFormats;
        converter.locale = this.locale;
        converter.replaceInvalidValuesWithNull = this.replaceInvalidValuesWithNull;
        converter.dateTimeFormat = this.dateTimeFormat;
        converter.binaryDataFormat = this.binaryDataFormat;
        converter.origin = this.origin;
        converter.booleanAsBit = this.booleanAsBit;
        converter.baseTime = this.baseTime;
        converter.unixFormatMode = this.unixFormatMode;
        converter.decimalFormat = (DecimalFormat)this.decimalFormat.clone();
        converter.numberFormat = (NumberFormat)this.numberFormat.clone();
        converter.dateFormat = this.dateFormat;
        converter.timeFormat = this.timeFormat;
        converter.checkNumericDateRanges = this.checkNumericDateRanges;
        converter.replaceInvalidDatesWithNull = this.replaceInvalidDatesWithNull;
        converter.appendZeroSuffixToDecimal = this.appendZeroSuffixToDecimal;
        converter.stripFraction = this.stripFraction;
        converter.defaultTimestampScale = this.defaultTimestampScale;
        converter.useGmtForDates = this.useGmtForDates;
        converter.useRsbTime = this.useRsbTime;
        converter.invariantDecimalString = this.invariantDecimalString;
        converter.preferNetDateFormat = this.preferNetDateFormat;
        converter.preferNetTimeFormat = this.preferNetTimeFormat;
        converter.localDatetimeFormat = this.localDatetimeFormat;
        converter.roundingMode = this.roundingMode;
        converter.valueFormatter = this.valueFormatter;
        return converter;
    }
    
    public void setUseGmtForDates(final boolean value) {
        this.useGmtForDates = value;
    }
    
    public void setUseTimeZoneForTime(final boolean value) {
        this.useTimeZoneForTime = value;
    }
    
    public void setReportsGmtTime(final boolean value) {
        this.reportsGmtTime = value;
    }
    
    public void setConvertDatetimeToGmt(final boolean value) {
        this.convertDatetimeToGmt = value;
    }
    
    public void setUseRsbTime(final boolean value) {
        this.useRsbTime = value;
    }
    
    public void setCheckNumericDateRanges(final boolean value) {
        this.checkNumericDateRanges = value;
    }
    
    public void setTimeFormatOptions(final TimeValue.TimeOptions value) {
        this.timeFormatOptions = value;
    }
    
    public void setReplaceInvalidValuesWithNull(final boolean value) {
        this.replaceInvalidValuesWithNull = value;
    }
    
    public void setReplaceInvalidDatesWithNull(final boolean value) {
        this.replaceInvalidDatesWithNull = value;
    }
    
    /**
     * Stores the list and derives unixFormatMode from it. A list containing "TIMETICKS" before any
     * "UNIXMILIS" gives mode 1, the reverse order gives mode 2, and a list with neither gives 0.
     */
    public void setPreferredDateFormats(final String[] formats) {
        this.preferredDateFormats = formats;
        // Reset first so that replacing the list clears a marker found in the previous one. A null
        // or marker-free list leaves the mode at 0.
        this.unixFormatMode = 0;
        if (formats != null) {
            // the first tick or unix-millis marker in the list selects the numeric format
            for (int i = 0; i < formats.length; ++i) {
                if ("TIMETICKS".equals(formats[i])) {
                    this.unixFormatMode = 1;
                    return;
                }
                if ("UNIXMILIS".equals(formats[i])) {
                    this.unixFormatMode = 2;
                    return;
                }
            }
        }
    }
    
    public void setPreferNetDateFormat(final boolean value) {
        this.preferNetDateFormat = value;
    }
    
    public void setPreferredTimeFormats(final String[] formats) {
        this.preferredTimeFormats = formats;
    }
    
    public void setPreferNetTimeFormat(final boolean value) {
        this.preferNetTimeFormat = value;
    }
    
    public void setDateTimeFormat(final String value) {
        this.dateTimeFormat = value;
    }
    
    public void setLocalDatetimeFormat(final String value) {
        this.localDatetimeFormat = value;
    }
    
    public void setDateFormat(final String value) {
        this.dateFormat = value;
    }
    
    public void setTimeFormat(final String value) {
        this.timeFormat = value;
    }
    
    public void setDefaultTimestampScale(final int value) {
        this.defaultTimestampScale = value;
    }
    
    /**
     * Parsing happens at set time. An empty or unparseable string stores -1, which getBaseTime
     * later turns into the default.
     */
    public void setBaseTime(final String baseTime) {
        this.baseTime = parseBaseTime(baseTime);
    }
    
    public void setOrigin(final DateOrigin origin) {
        this.origin = origin;
    }
    
    /**
     * Rebuilds both formats for the new locale. numberFormat still honours invariantDecimalString,
     * so this setter and setInvariantDecimalString give the same result whichever is called first.
     */
    public void setLocale(final Locale locale) {
        this.locale = locale;
        this.decimalFormat = (DecimalFormat)DecimalFormat.getInstance(this.locale);
        this.numberFormat = NumberFormat.getInstance(this.invariantDecimalString ? DefaultValueConverter.DEFAULT_LOCALE : this.locale);
    }
    
    public void setValueFormatter(final ValueFormatter value) {
        this.valueFormatter = value;
    }
    
    public void setBooleanAsBit(final Boolean booleanAsANumber) {
        this.booleanAsBit = booleanAsANumber;
    }
    
    /**
     * Rebuilds numberFormat, so the flag takes effect for the next formatWithPattern call.
     * decimalFormat, which parseDecimal uses, is left on the instance locale.
     */
    public void setInvariantDecimalString(final boolean value) {
        this.invariantDecimalString = value;
        this.numberFormat = NumberFormat.getInstance(this.invariantDecimalString ? DefaultValueConverter.DEFAULT_LOCALE : this.locale);
    }
    
    public void setStripFraction(final boolean stripFraction) {
        this.stripFraction = stripFraction;
    }
    
    public void setAppendZeroSuffixToDecimal(final boolean value) {
        this.appendZeroSuffixToDecimal = value;
    }
    
    public void setRoundingMode(final RoundingMode value) {
        this.roundingMode = value;
    }
    
    /**
     * Interface entry point. It passes reportsGmtTime as the stripTime argument of
     * convertToSqlType, so that flag also decides whether the time is dropped when strings are
     * parsed as timestamps.
     */
    @Override
    public Object convert(final Object object, final int sqlType, final int scale) throws ParseFailureException {
        return this.convertToSqlType(object, sqlType, scale, this.reportsGmtTime);
    }
    
    /**
     * Dispatches a non-null value to the convertX method for the type code. For strings, each
     * convertX hands off to convertStringToType, so text and typed objects share the same parse
     * rules. Any exception is caught once more at the bottom of this method.
     */
    public Object convertToSqlType(final Object object, final int sqlType, final int scale, final boolean stripTime) throws ParseFailureException {
        if (object == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.TINYINT: {
                    return this.convertByte(object, (byte)0);
                }
                // Codes 5000, 5001 and 5002 are not java.sql.Types constants. Here they are routed
                // to the short, int and long converters, one size larger than TINYINT, SMALLINT
                // and INTEGER respectively.
                case 5000: {
                    return this.convertShort(object, (short)0);
                }
                case 5001: {
                    return this.convertInt(object, 0);
                }
                case 5002: {
                    return this.convertLong(object, 0L);
                }
                case Types.BIGINT: {
                    return this.convertLong(object, 0L);
                }
                case Types.FLOAT: {
                    // FLOAT and DOUBLE receive the caller's scale. A positive scale rounds HALF_UP
                    // to that many decimals, and 0 leaves the value unrounded.
                    return this.convertFloatScaled(object, 0.0f, scale);
                }
                case Types.DOUBLE: {
                    return this.convertDoubleScaled(object, 0.0, scale);
                }
                case Types.NUMERIC:
                case Types.DECIMAL: {
                    // The scale is applied by roundDecimal. For example, 2.345 with scale 2 gives
                    // 2.34 under HALF_EVEN and 2.35 under HALF_UP.
                    return this.convertDecimalScaled(object, new BigDecimal(0), scale);
                }
                case 5003: {
                    // convertDecimal passes scale -1, so non-string values of code 5003 are not
                    // rescaled. A string of this code goes through convertStringToType, which uses
                    // scale 0 instead.
                    return this.convertDecimal(object, new BigDecimal(0));
                }
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.BLOB: {
                    return this.convertBinary(object, null);
                }
                case Types.BOOLEAN: {
                    return this.convertBoolean(object, false);
                }
                case Types.SMALLINT: {
                    return this.convertShort(object, (short)0);
                }
                case Types.INTEGER: {
                    return this.convertInt(object, 0);
                }
                case Types.CHAR:
                case Types.VARCHAR: {
                    // Strings come back unchanged. Any other object is rendered by formatValue
                    // with the configured patterns.
                    return this.toStringOr(object, null);
                }
                case Types.DATE: {
                    try {
                        return this.convertDateOnly(object, null);
                    }
                    catch (Exception parseFailure) {
                        // replaceInvalidDatesWithNull turns a bad date into null. Otherwise the
                        // wrapped error is caught by the outer handler, where
                        // replaceInvalidValuesWithNull can still turn it into null.
                        if (this.replaceInvalidDatesWithNull) {
                            return null;
                        }
                        throw ErrorFactory.create(ErrorCategory.CORE, parseFailure, "Error parsing date value [{0}].", new Object[] { this.formatValue(object) });
                    }
                }
                case Types.TIME: {
                    return this.convertTimeOnly(object, null);
                }
                case Types.TIMESTAMP: {
                    try {
                        // stripTime comes from the caller: convert passes reportsGmtTime here.
                        final DateTimeValue dateTimeValue = (DateTimeValue)this.convertDateChecked(object, null, stripTime);
                        // Strings already had toUtc applied inside convertStringToType, so they
                        // are returned as they are. Converting them here would shift them to UTC a
                        // second time.
                        if (object instanceof String || !this.convertDatetimeToGmt || dateTimeValue == null) {
                            return dateTimeValue;
                        }
                        return dateTimeValue.toUtc();
                    }
                    catch (Exception parseFailure) {
                        if (this.replaceInvalidDatesWithNull) {
                            return null;
                        }
                        throw ErrorFactory.create(ErrorCategory.CORE, parseFailure, "Error parsing date value [{0}].", new Object[] { this.formatValue(object) });
                    }
                }
                case Types.NULL: {
                    return null;
                }
                case 66647: {
                    // Codes 66647 and 132183 are routed to the UUID and LocalDateTime converters,
                    // which accept those objects directly or parse them from text.
                    return this.convertUuid(object);
                }
                case 132183: {
                    return this.convertLocalDateTime(object);
                }
                default: {
                    // Unmatched codes format the value as text and pass it to convertString. Its
                    // default branch returns that text, so any unknown type yields a string.
                    final String strObj = (object instanceof String) ? ((String)object) : this.formatValue(object);
                    return this.convertString(strObj, sqlType, scale);
                }
            }
        }
        catch (Exception parseFailure) {
            // Final policy for every failure in the switch, including the rethrown date errors.
            // With replaceInvalidValuesWithNull set, the caller receives null instead of an
            // exception.
            if (this.replaceInvalidValuesWithNull) {
                return null;
            }
            throw ErrorFactory.create(parseFailure, ErrorCategory.CORE);
        }
    }
    
    /**
     * Public string entry point. Like convert, it passes reportsGmtTime as stripTime.
     */
    public Object convertString(final String strObj, final int sqlType, final int scale) throws ParseFailureException {
        return this.convertStringToType(strObj, sqlType, scale, this.reportsGmtTime);
    }
    
    /**
     * Parses text into the Java value for the type code. It is where every convertX method sends
     * strings, and it applies the same two null-replacement policies as convertToSqlType.
     */
    private Object convertStringToType(final String strObj, final int sqlType, final int scale, final boolean stripTime) throws ParseFailureException {
        // Checked before the null and empty tests, so character types never have an empty string
        // replaced with null.
        if (sqlType == Types.VARCHAR || sqlType == Types.CHAR) {
            return strObj;
        }
        // Empty text becomes null only under replaceInvalidValuesWithNull. Otherwise each parser
        // handles "" itself: numeric types give 0, decimals give ZERO, dates and times give null,
        // and binary decodes it.
        if (strObj == null || (this.replaceInvalidValuesWithNull && "".equals(strObj))) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.TINYINT: {
                    return this.parseByte(strObj);
                }
                case 5000: {
                    return this.parseShort(strObj, "Error parsing unsigned tiny int value [{0}].");
                }
                case 5001: {
                    return this.parseInt(strObj, "Error parsing unsigned short value [{0}].");
                }
                case 5002: {
                    return this.parseLong(strObj, "Error parsing unsigned int value [{0}].");
                }
                case Types.BIGINT: {
                    return this.parseLong(strObj, "Error parsing long value [{0}].");
                }
                case Types.FLOAT: {
                    return this.parseFloat(strObj, scale);
                }
                case Types.DOUBLE: {
                    return this.parseDouble(strObj, scale);
                }
                case Types.NUMERIC:
                case Types.DECIMAL: {
                    return this.parseDecimal(strObj, scale);
                }
                case 5003: {
                    // Code 5003 is parsed with scale 0, so the fraction is rounded away with the
                    // configured rounding mode. For example, "2.5" becomes 2 under HALF_EVEN.
                    return this.parseDecimal(strObj, 0);
                }
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.BLOB: {
                    return this.parseBinary(strObj);
                }
                case Types.BOOLEAN: {
                    return this.parseBoolean(strObj);
                }
                case Types.SMALLINT: {
                    return this.parseShort(strObj, "Error parsing short value [{0}].");
                }
                case Types.INTEGER: {
                    return this.parseInt(strObj, "Error parsing int value [{0}].");
                }
                case Types.DATE: {
                    try {
                        // The last argument true makes parseDateValue mark the result as a
                        // date-only value (kind 1) and skip millisecond truncation.
                        return this.parseDateValue(strObj, false, this.preferredDateFormats, true);
                    }
                    catch (ParseFailureException parseFailure) {
                        if (this.replaceInvalidDatesWithNull) {
                            return null;
                        }
                        throw ErrorFactory.create(ErrorCategory.CORE, parseFailure, "Error parsing date value [{0}].", new Object[] { strObj });
                    }
                }
                case Types.TIME: {
                    return this.parseTimeOrDate(strObj, this.preferredTimeFormats);
                }
                case Types.TIMESTAMP: {
                    try {
                        // Here the last argument is false: the result is marked kind 0 and
                        // truncated to defaultTimestampScale before the optional UTC shift.
                        final DateTimeValue dateTimeValue = this.parseDateValue(strObj, stripTime, this.preferredDateFormats, false);
                        if (this.convertDatetimeToGmt && dateTimeValue != null) {
                            return dateTimeValue.toUtc();
                        }
                        return dateTimeValue;
                    }
                    catch (ParseFailureException parseFailure) {
                        if (this.replaceInvalidDatesWithNull) {
                            return null;
                        }
                        throw ErrorFactory.create(ErrorCategory.CORE, parseFailure, "Error parsing date value [{0}].", new Object[] { strObj });
                    }
                }
                case Types.NULL: {
                    return null;
                }
                case 66647: {
                    return this.parseUuid(strObj);
                }
                case 132183: {
                    return this.parseLocalDateTime(strObj);
                }
                default: {
                    // Unknown type codes keep the text as it is.
                    return strObj;
                }
            }
        }
        catch (Exception parseFailure) {
            if (this.replaceInvalidValuesWithNull) {
                return null;
            }
            throw ErrorFactory.create(parseFailure, ErrorCategory.CORE);
        }
    }
    
    /**
     * Chooses a pattern for the value and delegates to formatWithPattern. Date-only values (kind
     * 1) use dateFormat, time-only values (kind 2) and TimeValue use timeFormat, and LocalDateTime
     * uses localDatetimeFormat. Each choice falls back to dateTimeFormat when its pattern is
     * empty.
     */
    @Override
    public String formatValue(final Object value) {
        String format = this.dateTimeFormat;
        if (value instanceof DateTimeValue) {
            final int kind = ((DateTimeValue)value).getKind();
            if (kind == 1) {
                if (!SettingsUtil.isNullOrEmpty(this.dateFormat)) {
                    format = this.dateFormat;
                }
            }
            else if (kind == 2 && !SettingsUtil.isNullOrEmpty(this.timeFormat)) {
                format = this.timeFormat;
            }
        }
        else if (value instanceof TimeValue) {
            if (!SettingsUtil.isNullOrEmpty(this.timeFormat)) {
                format = this.timeFormat;
            }
        }
        else if (value instanceof LocalDateTime && !SettingsUtil.isNullOrEmpty(this.localDatetimeFormat)) {
            format = this.localDatetimeFormat;
        }
        return this.formatWithPattern(value, format);
    }
    
    /**
     * Formats one value with the given pattern. Numbers go through the shared numberFormat with
     * grouping off, DateTimeValue through its own formatter in the instance locale, and a CLOB is
     * read fully into text. Other values use their toString, with special cases for booleans in
     * bit mode and byte arrays. Null input returns null.
     */
    public String formatWithPattern(final Object value, final String pattern) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            // Values with a scale above 255 skip NumberFormat and are written in engineering
            // notation by BigDecimal itself.
            if (((BigDecimal)value).scale() > 255) {
                return ((BigDecimal)value).toEngineeringString();
            }
            // No cap on fraction digits, so a BigDecimal keeps every digit it has.
            this.numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
            this.numberFormat.setGroupingUsed(false);
            if (!this.stripFraction && this.appendZeroSuffixToDecimal) {
                // Sets the minimum fraction digits to the value's own scale, so 1.50 (scale 2)
                // prints "1.50" instead of "1.5".
                this.numberFormat.setMinimumFractionDigits(((BigDecimal)value).scale());
            }
            return this.numberFormat.format(value);
        }
        else if (value instanceof Float || value instanceof Double) {
            this.numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
            // Floating values are reset to a minimum of 0 fraction digits, so 2.0 prints "2".
            this.numberFormat.setMinimumFractionDigits(0);
            this.numberFormat.setGroupingUsed(false);
            return this.numberFormat.format(value);
        }
        if (value instanceof DateTimeValue) {
            final DateTimeValue dateValue = (DateTimeValue)value;
            // Only timestamps (kind 0) are shifted. Date-only and time-only values are formatted
            // exactly as stored.
            if (this.convertDatetimeToGmt && dateValue.getKind() == 0) {
                final DateTimeValue utcValue = dateValue.toUtc();
                // strip trailing zone letters from the pattern and append a fixed UTC offset instead
                int zIndex = -1;
                // Scans back over the trailing run of 'z' or 'Z' letters. For
                // "yyyy-MM-dd'T'HH:mm:ss.fffzzz", zIndex stops at the first of the three 'z', so
                // the date is formatted with "yyyy-MM-dd'T'HH:mm:ss.fff" and "+00:00" is appended.
                for (int i = pattern.length() - 1; i >= 0; --i) {
                    final char ch1 = pattern.charAt(i);
                    if (ch1 != 'Z') {
                        if (ch1 != 'z') {
                            break;
                        }
                    }
                    zIndex = i;
                }
                final String outputValue = utcValue.formatWith((zIndex > -1) ? pattern.substring(0, zIndex) : pattern, false, this.locale);
                return (zIndex == -1) ? outputValue : (outputValue + "+00:00");
            }
            return dateValue.formatWith(pattern, false, this.locale);
        }
        else {
            if (value instanceof TimeValue) {
                // TimeValue ignores the pattern and uses its own text form.
                return value.toString();
            }
            if (value instanceof LocalDateTime) {
                return LocalDateTimeUtil.format((LocalDateTime)value, pattern, this.locale);
            }
            if (value instanceof Clob) {
                final Clob clob = (Clob)value;
                // Reads the character stream in 255-char chunks until read returns -1.
                final StringBuffer strBuf = new StringBuffer();
                final char[] buf = new char[255];
                Reader r = null;
                try {
                    int stat = 0;
                    r = clob.getCharacterStream();
                    while ((stat = r.read(buf)) != -1) {
                        strBuf.append(buf, 0, stat);
                    }
                    return strBuf.toString();
                }
                catch (Exception ex) {
                    // unreadable CLOB: fall through to the generic conversion below
                }
                finally {
                    // The reader is always closed, and an error while closing is ignored so it
                    // cannot replace the value already returned.
                    if (r != null) {
                        try {
                            r.close();
                        }
                        catch (IOException ex2) {}
                    }
                }
            }
            if (value instanceof Boolean && this.booleanAsBit) {
                return ((boolean)value) ? "1" : "0";
            }
            if (value instanceof byte[]) {
                // byte[] values are turned into text by SettingsUtil.bytesToString, whatever
                // binaryDataFormat is.
                return SettingsUtil.bytesToString((byte[])value);
            }
            return value.toString();
        }
    }
    
    /**
     * Parses a string to a date-only value (kind 1). Blank input returns null. Any failure is
     * rethrown with the input and the cause's message.
     */
    public DateTimeValue parseDate(final String fromValue) throws ParseFailureException {
        if (SettingsUtil.isNullOrEmpty(fromValue)) {
            return null;
        }
        try {
            DateTimeValue parseValue = null;
            try {
                // First tries the string with the time part cut off by stripTimeSuffix.
                final String value = stripTimeSuffix(fromValue);
                // A trimmed result shorter than 6 characters counts as a bad cut. For example,
                // "Jan 5 2020" is cut at its first space to "Jan", so the throw sends the catch
                // below to retry with the full string.
                if (value.length() < 6) {
                    throw ErrorFactory.create(ErrorCategory.CORE, "Trimmed date is invalid, try parsing without being trimmed in the catch block");
                }
                parseValue = this.parseDateValue(value, false, this.preferredDateFormats, true);
            }
            catch (Exception ex) {
                parseValue = this.parseDateValue(fromValue, false, this.preferredDateFormats, true);
            }
            // Whatever the parse produced, only year, month and day are kept.
            return ofDate(parseValue.getYear(), parseValue.getMonth(), parseValue.getDayOfMonth());
        }
        catch (Exception e) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Error convert '{0}' value to Date. Details: {1}", new Object[] { fromValue, SettingsUtil.messageOf(e) });
        }
    }
    
    /**
     * Reads a boolean setting. A value that fails to parse falls back to the default instead of
     * failing construction.
     */
    private static boolean getBooleanSetting(final Settings setting, final String key, final boolean defaultValue) {
        try {
            return SettingsUtil.parseBoolean(setting.get(key), defaultValue);
        }
        catch (ParseFailureException parseFailure) {
            return defaultValue;
        }
    }
    
    /**
     * Joins the string property "PreferredDateFormats" and the list property into one
     * ';'-separated string, then splits it again. For example, "yyyy/MM/dd" and ["dd.MM.yyyy"]
     * give {"yyyy/MM/dd", "dd.MM.yyyy"}. If neither is set, it returns null.
     */
    private static String[] getPreferredDateFormats(final ConnectionProperties source) {
        final String[] preferredDateFormats = source.getProperty(PropertyKey.PreferredDateFormats, new String[0]);
        final String nongeneric = source.getProperty("PreferredDateFormats");
        final StringBuilder serialized = new StringBuilder();
        serialized.append((nongeneric == null) ? "" : nongeneric);
        for (final String format : preferredDateFormats) {
            // A separator is added only between parts and only when one is not already there, so
            // "a;" followed by "b" gives "a;b", not "a;;b".
            if (serialized.length() > 0 && serialized.charAt(serialized.length() - 1) != ';') {
                serialized.append(";");
            }
            serialized.append(format);
        }
        return (serialized.length() == 0) ? null : SettingsUtil.split(serialized.toString(), ";");
    }
    
    /**
     * Same merge as getPreferredDateFormats, applied to the time-format properties.
     */
    private static String[] getPreferredTimeFormats(final ConnectionProperties source) {
        final String[] preferredTimeFormats = source.getProperty(PropertyKey.PreferredTimeFormats, new String[0]);
        final String nongeneric = source.getProperty("PreferredTimeFormats");
        final StringBuilder serialized = new StringBuilder();
        serialized.append((nongeneric == null) ? "" : nongeneric);
        for (final String format : preferredTimeFormats) {
            if (serialized.length() > 0 && serialized.charAt(serialized.length() - 1) != ';') {
                serialized.append(";");
            }
            serialized.append(format);
        }
        return (serialized.length() == 0) ? null : SettingsUtil.split(serialized.toString(), ";");
    }
    
    /**
     * Reads an integer setting. A value that fails to parse falls back to the default.
     */
    private static int getIntSetting(final Settings setting, final String key, final int defaultValue) {
        try {
            return SettingsUtil.parse(setting.get(key), defaultValue);
        }
        catch (ParseFailureException parseFailure) {
            return defaultValue;
        }
    }
    
    /**
     * Cuts the time part off a trimmed date-time string by scanning backwards. It stops at a 'T',
     * or at a space once two colons have been seen. For example, "2020-01-05 10:20:30" gives
     * "2020-01-05" and "2020-01-05T10:20" gives "2020-01-05".
     */
    private static String stripTimeSuffix(final String dateTime) {
        final String value = dateTime.trim();
        int lastSpaceIndex = -1;
        int colonCount = 0;
        int index = value.length() - 1;
        
        while (index >= 0) {
            final char valueChar = value.charAt(index);
            if (valueChar == 'T') {
                break;
            }
            if (valueChar == ':') {
                ++colonCount;
            }
            else if (Character.isSpaceChar(valueChar)) {
                if (colonCount == 2) {
                    break;
                }
                // The scan keeps overwriting this index as it moves left, so it ends at the
                // leftmost space passed before a stop.
                lastSpaceIndex = index;
            }
            --index;
        }
        // With no stop found, the string is cut at that leftmost space. For example, "2020-01-05
        // 10:20" has only one colon and is cut at index 10.
        if (index == -1 && lastSpaceIndex != -1) {
            index = lastSpaceIndex;
        }
        // A stop at index 0, such as a leading 'T', or no cut at all returns the trimmed string
        // unchanged.
        return (index > 0) ? value.substring(0, index) : value;
    }
    
    /**
     * Empty input gives 0. Under the US locale Integer.parseInt is tried first and SettingsUtil's
     * locale parser second, while other locales use only the locale parser. When parsing fails,
     * the words "true" and "false" still map to 1 and 0.
     */
    private int parseInt(final String value, final String errorFormat) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0;
        }
        try {
            if (!this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
                return SettingsUtil.parse(value, 0, this.locale);
            }
            try {
                return Integer.parseInt(value);
            }
            catch (Exception ex2) {
                return SettingsUtil.parse(value, 0, this.locale);
            }
        }
        catch (ParseFailureException ex3) {
            if (SettingsUtil.equalsIgnoreCase(value, "true")) {
                return 1;
            }
            if (SettingsUtil.equalsIgnoreCase(value, "false")) {
                return 0;
            }
            throw ex3;
        }
    }
    
    /**
     * Parses text to a long, falling through several strategies before failing with errorFormat.
     * Under the US locale it tries Long.parseLong and then BigInteger with an exact long
     * conversion. It then tries the locale NumberFormat, and finally maps "true"/"false" to 1/0.
     */
    private long parseLong(final String value, final String errorFormat) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0L;
        }
        if (this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
            try {
                return Long.parseLong(value);
            }
            catch (Exception ex) {
                try {
                    return new BigInteger(value).longValueExact();
                }
                catch (Exception ex1) {}
            }
        }
        try {
            String parseable = value;
            // "E+" is rewritten as "E" before the NumberFormat parse, so "1E+3" is read as 1E3.
            if (parseable.contains("E+")) {
                parseable = parseable.replace("E+", "E");
            }
            final ParsePosition end = new ParsePosition(0);
            final Number val = NumberFormat.getInstance(this.locale).parse(parseable, end);
            // ParsePosition shows how much was consumed. Any leftover non-blank text, as in
            // "12abc", rejects the parse instead of silently returning 12.
            if (parseable.substring(end.getIndex()).trim().length() > 0) {
                throw new NumberFormatException(value);
            }
            if (val instanceof Long) {
                return val.longValue();
            }
            // A Double result is accepted only when it is integral and its absolute value is below
            // 2^63. So "1E3" gives 1000, while "1.5" falls through to the boolean words and then
            // the error.
            if (val instanceof Double && val.doubleValue() % 1.0 == 0.0 && Math.abs(val.doubleValue()) < 9.223372036854775807E18) {
                return val.longValue();
            }
        }
        catch (Exception ex2) {}
        if (SettingsUtil.equalsIgnoreCase(value, "true")) {
            return 1L;
        }
        if (SettingsUtil.equalsIgnoreCase(value, "false")) {
            return 0L;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, errorFormat, new Object[] { value });
    }
    
    private boolean parseBoolean(final String value) throws ParseFailureException {
        return SettingsUtil.parseBoolean(value, false);
    }
    
    /**
     * Parses a decimal with the shared decimalFormat in BigDecimal mode, then applies roundDecimal
     * with the given scale. Blank input gives ZERO and "NaN" gives null. "true"/"false" become 1/0
     * only after a numeric parse has failed.
     */
    private BigDecimal parseDecimal(final String decimal, final int scale) throws ParseFailureException {
        String value = decimal;
        if (value != null) {
            value = value.trim();
        }
        if (value == null || value.equals("")) {
            return BigDecimal.ZERO;
        }
        if (value.equalsIgnoreCase("NaN")) {
            return null;
        }
        // Upper-casing turns a lower-case exponent, as in "1e5", into the form that the "E+"
        // rewrite below and the format's exponent symbol match.
        value = value.toUpperCase();
        BigDecimal returnObj = null;
        final DecimalFormat format = this.decimalFormat;
        // The shared format is configured in place each call. Unlimited fraction digits and
        // BigDecimal results keep the full precision of the text.
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        format.setParseBigDecimal(true);
        ParsePosition position = null;
        try {
            position = new ParsePosition(0);
            returnObj = (BigDecimal)format.parse(value, position);
            // A parse that stops early is retried once with "E+" turned into "E". Any input still
            // not fully consumed becomes a NumberFormatException, which the catch maps to the
            // boolean words or the error.
            if (position.getIndex() != value.length()) {
                value = value.replace("E+", "E");
                position = new ParsePosition(0);
                returnObj = (BigDecimal)format.parse(value, position);
            }
            if (position.getIndex() != value.length()) throw new NumberFormatException(value);
        }
        catch (Exception ex) {
            if (SettingsUtil.equalsIgnoreCase(value, "true")) {
                returnObj = new BigDecimal(1);
            }
            else {
                if (!SettingsUtil.equalsIgnoreCase(value, "false")) {
                    throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing decimal value [{0}].", new Object[] { value });
                }
                returnObj = new BigDecimal(0);
            }
        }
        // A parse can consume the whole text and still return nothing. That case is reported with
        // the same error as a bad number.
        if (returnObj == null) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing decimal value [{0}].", new Object[] { value });
        }
        returnObj = this.roundDecimal(scale, returnObj);
        return returnObj;
    }
    
    /**
     * Parses a double, with a locale-aware parse unless the locale is US, then applies
     * roundDouble. A positive scale rounds HALF_UP, and infinities and NaN pass through unchanged.
     * Failures still accept "true"/"false" as 1.0/0.0.
     */
    private double parseDouble(final String value, final int scale) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0.0;
        }
        try {
            Double returnObj;
            if (this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
                returnObj = SettingsUtil.parse(value.toString(), 0.0);
            }
            else {
                returnObj = SettingsUtil.parse(value.toString(), 0.0, this.locale);
            }
            returnObj = roundDouble(scale, returnObj);
            return returnObj;
        }
        catch (ParseFailureException ex) {
            if (SettingsUtil.equalsIgnoreCase(value, "true")) {
                return 1.0;
            }
            if (SettingsUtil.equalsIgnoreCase(value, "false")) {
                return 0.0;
            }
            throw ex;
        }
    }
    
    private float parseFloat(final String value, final int scale) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0.0f;
        }
        try {
            Float returnObj;
            if (this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
                returnObj = SettingsUtil.parse(value.toString(), 0.0f);
            }
            else {
                returnObj = SettingsUtil.parse(value.toString(), 0.0f, this.locale);
            }
            if (scale > 0 && !returnObj.isInfinite() && !returnObj.isNaN()) {
                // Rounds through Float.toString so that the short decimal form is rounded, not the
                // float's binary expansion. For example, 0.125f with scale 2 becomes "0.125" and
                // then 0.13. The rounding is always HALF_UP, not the configured roundingMode.
                returnObj = new BigDecimal(Float.toString(returnObj)).setScale(scale, RoundingMode.HALF_UP).floatValue();
            }
            return returnObj;
        }
        catch (ParseFailureException ex) {
            if (SettingsUtil.equalsIgnoreCase(value, "true")) {
                return 1.0f;
            }
            if (SettingsUtil.equalsIgnoreCase(value, "false")) {
                return 0.0f;
            }
            throw ex;
        }
    }
    
    /**
     * Same strategy as parseInt, for short values. Under the US locale Short.parseShort is tried
     * before the locale parser, and failed parses still accept "true"/"false" as 1/0.
     */
    private short parseShort(final String value, final String errorFormat) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0;
        }
        try {
            if (!this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
                return SettingsUtil.parse(value.toString(), (short)0, this.locale);
            }
            try {
                return Short.parseShort(value);
            }
            catch (Exception ex2) {
                return SettingsUtil.parse(value.toString(), (short)0, this.locale);
            }
        }
        catch (ParseFailureException ex3) {
            if (SettingsUtil.equalsIgnoreCase(value, "true")) {
                return 1;
            }
            if (SettingsUtil.equalsIgnoreCase(value, "false")) {
                return 0;
            }
            throw ex3;
        }
    }
    
    /**
     * Empty input gives 0. Under the US locale Byte.parseByte is tried before SettingsUtil's
     * locale parser. Its exceptions propagate to the caller unchanged.
     */
    private byte parseByte(final String value) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return 0;
        }
        if (this.locale.equals(DefaultValueConverter.DEFAULT_LOCALE)) {
            try {
                return Byte.parseByte(value);
            }
            catch (Exception ex) {
                return SettingsUtil.parse(value.toString(), (byte)0, this.locale);
            }
        }
        return SettingsUtil.parse(value.toString(), (byte)0, this.locale);
    }
    
    /**
     * Parses a date or timestamp: first against the preferred formats, then with LenientDateParser
     * if that throws. parseUsAsStandardFormat marks the result as date-only (kind 1); otherwise it
     * is marked as a timestamp (kind 0) and cut to the configured millisecond scale. Empty input
     * gives null.
     */
    private DateTimeValue parseDateValue(final String value, final boolean stripTime, final String[] preferredDateFormats, final boolean parseUsAsStandardFormat) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return null;
        }
        DateTimeValue returnObj = null;
        try {
            returnObj = this.parseDateWithFormats(value.toString(), stripTime, preferredDateFormats, parseUsAsStandardFormat);
        }
        catch (Exception ex) {
            // Last resort when every format-based attempt threw. The lenient parser supplies a
            // tick count, which becomes the value directly.
            final LenientDateParser parser = LenientDateParser.parse(value.toString());
            returnObj = new DateTimeValue(parser.getTicks());
        }
        if (parseUsAsStandardFormat) {
            returnObj.setKind(1);
        }
        else {
            returnObj.setKind(0);
        }
        // truncate milliseconds to the configured timestamp scale
        if (!parseUsAsStandardFormat && this.defaultTimestampScale > -1 && this.defaultTimestampScale < 3) {
            // The modulus is 10^(3 - scale). With scale 1, 10^2 = 100, so millisecond 456 loses 56
            // and becomes 400. Scale 0 removes all milliseconds, and the sub-millisecond nanos are
            // always cleared.
            returnObj.addMillis(0 - returnObj.getMillisecond() % (int)Math.pow(10.0, 3 - this.defaultTimestampScale));
            returnObj.setNanos(0);
        }
        return returnObj;
    }
    
    /**
     * Parses a time string by trying one parser after another and swallowing each failure until
     * one returns a value. With useRsbTime set, the result is a TimeValue. Otherwise it is a
     * DateTimeValue placed on the base date and marked kind 2. Empty input gives null, and an
     * error is thrown only when every parser fails.
     */
    private Object parseTimeOrDate(final String value, final String[] preferredTimeFormats) throws ParseFailureException {
        if (value == null || value.equals("")) {
            return null;
        }
        // TimeValue path. The order is: tick or Unix-millisecond number (only when a marker format
        // was configured), then TimeValue.parseTime with the configured options, then an ISO-8601
        // duration, then the preferred formats followed by the locale's default time parse.
        if (this.useRsbTime) {
            TimeValue returnTime = null;
            if (this.unixFormatMode != 0) {
                try {
                    returnTime = parseTicks(value, this.unixFormatMode);
                }
                catch (Exception ex) {}
            }
            if (returnTime == null) {
                try {
                    returnTime = TimeValue.parseTime(value, this.timeFormatOptions);
                }
                catch (Exception ex2) {}
            }
            if (returnTime == null) {
                try {
                    returnTime = parseDuration(value);
                }
                catch (Exception ex3) {}
            }
            if (returnTime == null) {
                try {
                    returnTime = this.parseTimeWithFormats(value.toString(), preferredTimeFormats);
                }
                catch (Exception ex4) {}
            }
            if (returnTime != null) {
                return returnTime;
            }
            throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { value });
        }
        else {
            // DateTimeValue path, with every result anchored on getBaseTime(). The order is:
            // number in the marker's unit, then the hand-written clock parser parseTimestamp, then
            // an ISO-8601 duration.
            DateTimeValue returnDate = null;
            if (this.unixFormatMode != 0) {
                try {
                    returnDate = parseUnixTicks(value, this.getBaseTime(), this.unixFormatMode);
                }
                catch (Exception ex5) {}
            }
            if (returnDate == null) {
                try {
                    returnDate = parseTimestamp(value, this.getBaseTime(), this.useTimeZoneForTime);
                }
                catch (Exception ex6) {}
            }
            if (returnDate == null) {
                try {
                    returnDate = parseDurationDate(value, this.getBaseTime());
                }
                catch (Exception ex7) {}
            }
            if (returnDate != null) {
                returnDate.setKind(2);
                return returnDate;
            }
            throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { value });
        }
    }
    
    /**
     * Decodes text according to binaryDataFormat, whose name is compared case-insensitively. The
     * choices are Base64, URL-safe Base64, and hex with or without space separators. A null value
     * returns null.
     */
    private byte[] parseBinary(final String value) throws ParseFailureException {
        if (value == null) {
            return null;
        }
        if (SettingsUtil.equalsIgnoreCase("BASE64", this.binaryDataFormat)) {
            return SettingsUtil.decodeBase64(value);
        }
        if (SettingsUtil.equalsIgnoreCase("BASE64URL", this.binaryDataFormat)) {
            return SettingsUtil.decodeBase64Url(value);
        }
        if (SettingsUtil.equalsIgnoreCase("HEXTEXT", this.binaryDataFormat)) {
            return SettingsUtil.decodeHex(value, false);
        }
        if (SettingsUtil.equalsIgnoreCase("HEXTEXT_SPACE_SEPARATED", this.binaryDataFormat)) {
            return SettingsUtil.decodeHex(value, true);
        }
        // Any other format name takes the text's ISO-8859-1 bytes, one byte per character.
        return SettingsUtil.getBytes(value, "ISO-8859-1");
    }
    
    /**
     * Expects the hyphenated UUID text form. Anything else throws from UUID.fromString.
     */
    public UUID parseUuid(final String value) throws Exception {
        return UUID.fromString(value);
    }
    
    /**
     * Uses the same preferred date formats as DATE and TIMESTAMP parsing, in the instance locale.
     */
    public LocalDateTime parseLocalDateTime(final String value) throws Exception {
        return LocalDateTimeUtil.parse(value, this.preferredDateFormats, this.locale);
    }
    
    /**
     * Tries DateTimeValue.parseAnyOf with the preferred formats and the NET-format and range-check
     * flags. If that throws or returns null, it falls back to DateTimeValue.parseAny.
     */
    private DateTimeValue parseDateWithFormats(final String date, boolean stripTime, final String[] preferredDateFormats, final boolean parseUsAsStandardFormat) throws ParseFailureException {
        DateTimeValue returnObj = null;
        // For timestamps on a Client or Other converter with useGmtForDates, short text without a
        // colon (char code 58) is parsed as date-only. For example, "2021-03-04" (10 characters)
        // gets stripTime even if the caller passed false.
        if (!parseUsAsStandardFormat && this.useGmtForDates && (this.origin == DateOrigin.Client || this.origin == DateOrigin.Other) && !SettingsUtil.isNullOrEmpty(date) && date.length() <= 10 && date.indexOf(58) == -1) {
            stripTime = true;
        }
        try {
            returnObj = DateTimeValue.parseAnyOf(date, preferredDateFormats, stripTime, this.preferNetDateFormat, true, this.locale, parseUsAsStandardFormat, this.checkNumericDateRanges);
        }
        catch (Exception ex) {}
        if (returnObj == null) {
            returnObj = DateTimeValue.parseAny(date, stripTime, this.locale);
        }
        return returnObj;
    }
    
    /**
     * Tries the preferred time formats first. If they throw or find nothing, it falls back to the
     * locale's time parsing.
     */
    private TimeValue parseTimeWithFormats(final String value, final String[] preferredTimeFormats) throws ParseFailureException {
        TimeValue returnTime = null;
        try {
            returnTime = TimeValue.parseTimeFormats(value, preferredTimeFormats, this.preferNetTimeFormat, true, this.locale);
        }
        catch (Exception ex) {}
        if (returnTime == null) {
            returnTime = TimeValue.parseTimeLocale(value, this.locale);
        }
        return returnTime;
    }
    
    /**
     * Lazily replaces the unset marker -1 with DateConstants.DEFAULT_BASE_TIME and stores it, so
     * later calls return the same value without checking again.
     */
    public long getBaseTime() {
        if (this.baseTime < 0L) {
            this.baseTime = DateConstants.DEFAULT_BASE_TIME;
        }
        return this.baseTime;
    }
    
    /**
     * Converts a MMM/dd/yyyy date string to ticks. A blank or unparseable string returns -1, the
     * unset marker that getBaseTime checks.
     */
    private static long parseBaseTime(final String value) {
        if (SettingsUtil.isNullOrEmpty(value)) {
            return -1L;
        }
        try {
            return DateTimeValue.parseWithPattern(value, "MMM/dd/yyyy").toTicks();
        }
        catch (ParseFailureException ex) {
            return -1L;
        }
    }
    
    /**
     * Hand-parses clock text of the form [days.]hh[:mm[:ss[.fff]]] with an optional am/pm or
     * numeric zone, and adds the result to baseTime. For example, "1.10:20:30.45 pm" gives days
     * "1", hours "10", minutes "20", seconds "30", millis "450" and zone "pm". That is hour 34, so
     * one day plus 10:20:30.450, and pm then moves it to 22:20:30.450.
     */
    public static DateTimeValue parseTimestamp(final String value, final long baseTime, boolean useTimeZoneForTime) throws ParseFailureException {
        if (SettingsUtil.isNullOrEmpty(value)) {
            // Empty text means the base time itself, with no clock offset.
            return new DateTimeValue(baseTime);
        }
        final int end = value.length();
        // 58 is ':'. The first colon separates hours from minutes, and text without one is
        // rejected.
        int daysSeparator = value.indexOf(58);
        if (daysSeparator == -1) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { value });
        }
        int position = daysSeparator + 1;
        int hourSeparator = value.indexOf(46);
        // 46 is '.'. A dot counts as the days separator only when it comes before the first colon;
        // a later dot belongs to the seconds fraction.
        if (hourSeparator > daysSeparator) {
            hourSeparator = -1;
        }
        // A second colon means seconds are present, so the digit scan below starts after it.
        int char1 = value.indexOf(58, position);
        if (char1 > -1) {
            position = char1 + 1;
        }
        int minSeparator = -1;
        int posSeparator = -1;
        // Scans digits from the current position, recording the last '.' seen. It stops at a space
        // or any non-digit, which is where the zone or am/pm text begins.
        while (position < end) {
            final char ch1 = value.charAt(position);
            if (ch1 == '.') {
                minSeparator = position;
            }
            else if (ch1 == ' ' || ch1 < '0' || ch1 > '9') {
                break;
            }
            ++position;
        }
        // Without a fraction dot, the scan end marks where the last field ends. For "10:20", char1
        // becomes 5 and the minutes are "20". For "10:20:30", minSeparator becomes 8 and the
        // seconds are "30".
        if (minSeparator == -1) {
            if (char1 == -1) {
                char1 = position;
            }
            else {
                minSeparator = position;
            }
        }
        else {
            // With a fraction, the scan end closes the fraction digits, and minSeparator already
            // marks the end of the seconds.
            posSeparator = position;
        }
        while (position < end && value.charAt(position) == ' ') {
            ++position;
        }
        // A leading '-' or '+' after the clock gives the zone's sign. The remaining text up to the
        // end becomes timeZone.
        char posNegChar = '+';
        if (position < end) {
            if (value.charAt(position) == '-') {
                posNegChar = '-';
                ++position;
            }
            else if (value.charAt(position) == '+') {
                ++position;
            }
        }
        String timeZone = null;
        if (position < end) {
            timeZone = value.substring(position, end);
        }
        int timeIndex = 0;
        // 84 is 'T'. A 'T' before the first colon, as in "2020-01-05T10:20", moves the start of
        // the hour field past it.
        final int tPos = value.indexOf(84);
        if (tPos > 0 && tPos < daysSeparator) {
            timeIndex = tPos + 1;
        }
        String sms = null;
        String ms = null;
        String millis = null;
        String days = null;
        if (hourSeparator > 0) {
            days = value.substring(timeIndex, hourSeparator);
            timeIndex = hourSeparator + 1;
        }
        String hours = value.substring(timeIndex, daysSeparator);
        // Only the text after the last space is kept, so "2020-01-05 10" leaves hours "10".
        final int zPos = hours.lastIndexOf(" ");
        if (zPos > -1) {
            hours = hours.substring(zPos + 1);
        }
        timeIndex = daysSeparator + 1;
        if (char1 > 0) {
            // ms receives the digits between the two colons, which are read as the minute value
            // below.
            ms = value.substring(timeIndex, char1);
            timeIndex = char1 + 1;
        }
        if (minSeparator > 0) {
            // sms receives the digits before the fraction dot, which are read as the second value
            // below.
            sms = value.substring(timeIndex, minSeparator);
            timeIndex = minSeparator + 1;
        }
        if (posSeparator > 0) {
            final String fractionalSeconds = value.substring(timeIndex, posSeparator);
            // keep exactly three fraction digits, padding with zeros
            final char[] removeDecimal = new char[3];
            for (int i = 0; i < 3; ++i) {
                if (i < fractionalSeconds.length()) {
                    removeDecimal[i] = fractionalSeconds.charAt(i);
                }
                else {
                    removeDecimal[i] = '0';
                }
            }
            millis = String.valueOf(removeDecimal);
        }
        try {
            int hourValue = 0;
            if (days != null) {
                hourValue = Integer.parseInt(days) * 24;
            }
            hourValue += Integer.parseInt(hours);
            int minuteValue = 0;
            if (ms != null) {
                minuteValue = Integer.parseInt(ms);
            }
            int secondValue = 0;
            if (sms != null) {
                secondValue = Integer.parseInt(sms);
            }
            int msv = 0;
            if (millis != null) {
                msv = Integer.parseInt(millis);
            }
            // ticks are 100-nanosecond units
            final long returnTicks = hourValue % 24 * 10000000L * 3600L + minuteValue * 10000000L * 60L + secondValue * 10000000L + msv * 10000L + baseTime;
            DateTimeValue returnObj = new DateTimeValue(returnTicks, false, true);
            returnObj.addDays(hourValue / 24);
            // Suffixes are applied only when useTimeZoneForTime is set; otherwise any zone text is
            // ignored.
            if (useTimeZoneForTime && !SettingsUtil.isNullOrEmpty(timeZone)) {
                if (SettingsUtil.equalsIgnoreCase("pm", timeZone)) {
                    // "pm" adds 12 hours to hours 0 to 11, so 10 becomes 22 while 12 stays noon.
                    returnObj.addHours(hourValue % 24 < 12 ? 12 : 0);
                }
                else if (SettingsUtil.equalsIgnoreCase("am", timeZone)) {
                    // "am" subtracts 12 hours only from hour 12, so 12 am becomes 00.
                    returnObj.addHours(hourValue % 24 == 12 ? -12 : 0);
                }
                else if (!SettingsUtil.equalsIgnoreCase("am", timeZone)) {
                    if (SettingsUtil.equalsIgnoreCase("z", timeZone)) {
                        timeZone = "0000";
                    }
                    // Colons are removed, an odd length gets a leading zero, and the result is
                    // padded right to four digits. So "05:30" gives "0530", "5" gives "0500", and
                    // "z" becomes "0000". More than four digits is an error.
                    String tz = SettingsUtil.replace(timeZone, ":", "");
                    if (tz.length() > 4) {
                        throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { value });
                    }
                    if (tz.length() % 2 == 1) tz = "0" + tz;
                    final char[] appendZeros = new char[4];
                    for (int j = 0; j < 4; ++j) {
                        if (j < tz.length()) {
                            appendZeros[j] = tz.charAt(j);
                        }
                        else {
                            appendZeros[j] = '0';
                        }
                    }
                    tz = String.valueOf(appendZeros);
                    int hoursVal = Integer.parseInt(tz.substring(0, 2));
                    int minutesVal = Integer.parseInt(tz.substring(2, 4));
                    // A '-' sign negates both the hour and the minute part of the offset.
                    if (posNegChar == '-') {
                        hoursVal = -hoursVal;
                        minutesVal = -minutesVal;
                    }
                    returnObj = returnObj.toOffset(hoursVal, minutesVal, 0);
                }
            }
            return returnObj;
        }
        catch (Exception e) {
            // Any number or offset failure is rethrown with the original text as the date error.
            throw ErrorFactory.create(ErrorCategory.CORE, e, "Error parsing date value [{0}].", new Object[] { value });
        }
    }
    
    /**
     * Reads the text as a whole number in the unit chosen by the format marker. A non-numeric
     * string returns null, so parseTimeOrDate can try the next parser. The baseTime argument is
     * not used by either mode here.
     */
    private static DateTimeValue parseUnixTicks(final String value, final long baseTime, final int mode) throws ParseFailureException {
        long unixTime = 0L;
        final DateTimeValue returnObj = null;
        try {
            unixTime = Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
            return null;
        }
        if (1 == mode) {
            final DateTimeValue tmp = new DateTimeValue(1, 1, 1, 0, 0, 0);
            // Mode 1 treats the number as 100-ns ticks from 0001-01-01. Dividing by 10,000 gives
            // milliseconds, so 36,000,000,000 adds 3,600,000 ms, which is one hour.
            tmp.addMillisLong(unixTime / 10000L);
            return tmp;
        }
        if (2 == mode) {
            final long ms = unixTime;
            // Mode 2 treats the number as milliseconds since the Unix epoch.
            return DateTimeValue.fromUnixMillis(ms, true);
        }
        // Any other mode returns null.
        return returnObj;
    }
    
    /**
     * Turns a whole number into a TimeValue. In mode 1, ticks divided by 10,000 give milliseconds,
     * which are split into hours, minutes, seconds and millis. For example, 45,000,000,000 ticks
     * gives 4,500,000 ms, which is 1:15:00.000. In mode 2 the number becomes a java.sql.Time in
     * epoch milliseconds. Non-numeric text returns null.
     */
    private static TimeValue parseTicks(final String value, final int mode) throws ParseFailureException {
        long unixTime = 0L;
        long ms = 0L;
        TimeValue returnTime = null;
        try {
            unixTime = Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
            return null;
        }
        if (1 == mode) {
            ms = unixTime / 10000L;
            returnTime = TimeValue.ofTime((int)(ms / 1000L / 3600L), (int)(ms / 1000L % 3600L) / 60, (int)(ms / 1000L % 3600L) % 60, (int)(ms % 1000L));
        }
        else if (2 == mode) {
            ms = unixTime;
            returnTime = TimeValue.fromSqlTime(new Time(ms));
        }
        return returnTime;
    }
    
    /**
     * Turns an ISO-8601 duration into an offset from baseTime. The clock part is signed into
     * ticks, and days plus whole hours over 24 go through addDays. Years and months are parsed but
     * not used. For "-P1DT2H", the value is base minus 2 hours, then minus one day.
     */
    private static DateTimeValue parseDurationDate(final String duration, final long baseTime) throws ParseFailureException {
        final int[] parsed = parseDurationParts(duration);
        final int sign = parsed[0] == 1 ? -1 : 1;
        final int hours = parsed[4];
        final int minutes = parsed[5];
        final int seconds = parsed[6];
        final int msv = parsed[7];
        final long ml = sign * (hours % 24 * 10000000L * 3600L + minutes * 10000000L * 60L + seconds * 10000000L + msv * 10000L) + baseTime;
        final DateTimeValue tmp = new DateTimeValue(ml, false, true);
        tmp.addDays(sign * (parsed[3] + hours / 24));
        return tmp;
    }
    
    /**
     * Keeps only the hour, minute, second and millisecond fields of the duration. The days, the
     * years and months, and the sign are dropped.
     */
    private static TimeValue parseDuration(final String duration) throws ParseFailureException {
        final int[] parsed = parseDurationParts(duration);
        return TimeValue.ofTime(parsed[4], parsed[5], parsed[6], parsed[7]);
    }
    
    /**
     * Blank input yields the JVM default locale.
     */
    public static Locale parseLocaleDefault(final String locale) throws ParseFailureException {
        return parseLocale(locale, Locale.getDefault());
    }
    
    /**
     * Blank input yields Locale.US.
     */
    public static Locale parseLocaleUs(final String locale) throws ParseFailureException {
        return parseLocale(locale, Locale.US);
    }
    
    /**
     * Matches a culture name against the JVM's installed locales case-insensitively, after turning
     * '-' into '_', so "en-US" matches the locale printed as "en_US". "Current" means the JVM
     * default locale, and a name with no match throws.
     */
    private static Locale parseLocale(final String locale, final Locale defaultLocale) throws ParseFailureException {
        if (SettingsUtil.isNullOrEmpty(locale)) {
            return defaultLocale;
        }
        if (locale.equalsIgnoreCase("Current")) {
            return Locale.getDefault();
        }
        final String localeText = locale.replace("-", "_");
        for (final Locale match : Locale.getAvailableLocales()) {
            if (localeText.equalsIgnoreCase(match.toString())) {
                return match;
            }
        }
        throw ErrorFactory.create(ErrorCategory.CORE, "The culture setting [{0}] is not supported.", new Object[] { localeText });
    }
    
    /**
     * Parses an ISO-8601 duration such as "PT1H30M5.25S" into an array of {negative, years,
     * months, days, hours, minutes, seconds, millis}. Here that gives hours 1, minutes 30, seconds
     * 5 and millis 250. Text not starting with "P" or "-P" is rejected, as is blank text.
     */
    private static int[] parseDurationParts(final String duration) throws ParseFailureException {
        if (SettingsUtil.isNullOrEmpty(duration)) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { "" });
        }
        final String d = duration.trim().toUpperCase();
        if (d.startsWith("P") || d.startsWith("-P")) {
            int negative = 0;
            int years = 0;
            int months = 0;
            int days = 0;
            int hours = 0;
            int minutes = 0;
            int seconds = 0;
            int msv = 0;
            boolean inTime = false;
            final StringBuilder buf = new StringBuilder();
            // Digits and dots build up in buf until a unit letter consumes them. A unit letter
            // with no digits before it makes Integer.parseInt throw on the empty string.
            for (final char c : d.toCharArray()) {
                if (c == '-') {
                    negative = 1;
                }
                else if (c != 'P') {
                    if (c == 'Y') {
                        years = Integer.parseInt(buf.toString());
                        buf.delete(0, buf.length());
                    }
                    else if (c == 'M' && !inTime) {
                        months = Integer.parseInt(buf.toString());
                        buf.delete(0, buf.length());
                    }
                    else if (c == 'D') {
                        days = Integer.parseInt(buf.toString());
                        buf.delete(0, buf.length());
                    }
                    else if (c == 'T') {
                        inTime = true;
                    }
                    else if (c == 'H') {
                        hours = Integer.parseInt(buf.toString());
                        buf.delete(0, buf.length());
                    }
                    else if (c == 'M' && inTime) {
                        minutes = Integer.parseInt(buf.toString());
                        buf.delete(0, buf.length());
                    }
                    else if (c == 'S') {
                        final String ss = buf.toString();
                        final int decimal = ss.indexOf(".");
                        if (decimal > -1) {
                            seconds = Integer.parseInt(ss.substring(0, decimal));
                            // The fraction is read as a decimal and scaled to milliseconds, then
                            // truncated. So ".25" gives 250 and ".2509" gives 250.
                            msv = (int)(1000.0 * Double.parseDouble("0" + ss.substring(decimal, ss.length())));
                        }
                        else {
                            seconds = Integer.parseInt(ss);
                        }
                        buf.delete(0, buf.length());
                    }
                    else {
                        buf.append(c);
                    }
                }
            }
            return new int[] { negative, years, months, days, hours, minutes, seconds, msv };
        }
        throw ErrorFactory.create(ErrorCategory.CORE, "Error parsing date value [{0}].", new Object[] { duration });
    }
    
    /**
     * A positive scale rounds HALF_UP through BigDecimal.valueOf, which uses the double's shortest
     * decimal text. So 2.675 with scale 2 gives 2.68. Scale 0 or less, infinities and NaN are
     * returned as they are.
     */
    private static double roundDouble(final int scale, final Double value) {
        if (scale > 0 && !value.isInfinite() && !value.isNaN()) {
            return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
        }
        return value;
    }
    
    /**
     * Same rule as roundDouble. The float is widened to double before BigDecimal.valueOf, so the
     * rounding works on the widened value's decimal text.
     */
    private static float roundFloat(final int scale, final Float value) {
        if (scale > 0 && !value.isInfinite() && !value.isNaN()) {
            return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).floatValue();
        }
        return value;
    }
    
    /**
     * A negative scale leaves the value untouched. A larger target scale pads with zeros only when
     * appendZeroSuffixToDecimal is set, so 1.5 at scale 3 becomes 1.500. A smaller or equal scale
     * rounds with the configured mode.
     */
    private BigDecimal roundDecimal(final int scale, BigDecimal value) {
        if (scale > -1 && value != null) {
            if (scale > value.scale()) {
                if (this.appendZeroSuffixToDecimal) {
                    value = value.setScale(scale);
                }
            }
            else {
                value = value.setScale(scale, this.toRoundingConstant(this.roundingMode));
            }
        }
        return value;
    }
    
    /**
     * Scale -1 means the value keeps whatever scale it has.
     */
    public Object convertDecimal(final Object object, final BigDecimal defaultValue) throws Exception {
        return this.convertDecimalScaled(object, defaultValue, -1);
    }
    
    /**
     * Null gives the caller's default. Strings are parsed as DECIMAL with this scale, and other
     * objects go through toBigDecimal.
     */
    public Object convertDecimalScaled(final Object object, final BigDecimal defaultValue, final int scale) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.DECIMAL, scale);
        }
        return this.toBigDecimal(object, scale);
    }
    
    /**
     * Builds a BigDecimal from a number, a date or a boolean, then applies roundDecimal. A
     * DateTimeValue gives its tick count, and java.util.Date and java.sql.Time give epoch
     * milliseconds. Booleans give 1 or 0 and skip rounding. An unsupported type throws.
     */
    public BigDecimal toBigDecimal(final Object object, final int scale) throws Exception {
        BigDecimal returnObj = null;
        if (object instanceof BigDecimal) {
            returnObj = (BigDecimal)object;
        }
        else if (object instanceof DateTimeValue) {
            returnObj = BigDecimal.valueOf(((DateTimeValue)object).toTicks());
        }
        // Second type chain. A BigDecimal or DateTimeValue matched above reaches its final else,
        // matches none of the Boolean, Time or Date tests, and keeps the value already set.
        if (object instanceof Double) {
            returnObj = BigDecimal.valueOf((double)object);
        }
        else if (object instanceof Float) {
            returnObj = BigDecimal.valueOf(((Float)object).floatValue());
        }
        else if (object instanceof Integer) {
            returnObj = BigDecimal.valueOf((int)object);
        }
        else if (object instanceof Long) {
            returnObj = BigDecimal.valueOf((long)object);
        }
        else if (object instanceof Short) {
            returnObj = BigDecimal.valueOf(((Short)object).shortValue());
        }
        else if (object instanceof Byte) {
            returnObj = BigDecimal.valueOf(((Byte)object).byteValue());
        }
        else {
            if (object instanceof Boolean) {
                return ((boolean)object) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            // Time is tested before Date because java.sql.Time extends java.util.Date. Both give
            // the same epoch milliseconds.
            if (object instanceof Time) {
                returnObj = BigDecimal.valueOf(((Time)object).getTime());
            }
            else if (object instanceof Date) {
                returnObj = BigDecimal.valueOf(((Date)object).getTime());
            }
        }
        if (returnObj != null) {
            return this.roundDecimal(scale, returnObj);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Decimal"));
    }
    
    /**
     * Scale 0 means roundDouble leaves the value unrounded.
     */
    public Object convertDouble(final Object object, final double defaultValue) throws Exception {
        return this.convertDoubleScaled(object, defaultValue, 0);
    }
    
    public Object convertDoubleScaled(final Object object, final double defaultValue, final int scale) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.DOUBLE, scale);
        }
        return this.toDouble(object, scale);
    }
    
    /**
     * Widens any supported number to double. DateTimeValue gives its tick count, and Date and Time
     * give epoch milliseconds. A positive scale then rounds HALF_UP, while booleans return 1.0 or
     * 0.0 directly. An unsupported type throws.
     */
    public double toDouble(final Object obj, final int scale) throws Exception {
        Double returnObj = null;
        if (obj instanceof Double) {
            returnObj = (Double)obj;
        }
        else if (obj instanceof DateTimeValue) {
            returnObj = (double)((DateTimeValue)obj).toTicks();
        }
        else if (obj instanceof BigDecimal) {
            returnObj = ((BigDecimal)obj).doubleValue();
        }
        else if (obj instanceof Float) {
            returnObj = (double)(Float)obj;
        }
        else if (obj instanceof Integer) {
            returnObj = ((Integer)obj).doubleValue();
        }
        else if (obj instanceof Long) {
            returnObj = (double)(Long)obj;
        }
        else if (obj instanceof Short) {
            returnObj = ((Short)obj).doubleValue();
        }
        else if (obj instanceof Byte) {
            returnObj = ((Byte)obj).doubleValue();
        }
        else {
            if (obj instanceof Boolean) {
                return ((boolean)obj) ? 1.0 : 0.0;
            }
            if (obj instanceof Time) {
                returnObj = (double)((Time)obj).getTime();
            }
            else if (obj instanceof Date) {
                returnObj = (double)((Date)obj).getTime();
            }
        }
        if (returnObj != null) {
            return roundDouble(scale, returnObj);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", obj.getClass().toString(), "Double"));
    }
    
    /**
     * Scale 0 means roundFloat leaves the value unrounded.
     */
    public Object convertFloat(final Object object, final float defaultValue) throws Exception {
        return this.convertFloatScaled(object, defaultValue, 0);
    }
    
    public Object convertFloatScaled(final Object object, final float defaultValue, final int scale) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.FLOAT, scale);
        }
        return this.toFloat(object, scale);
    }
    
    public float toFloat(final Object object, final int scale) throws Exception {
        Float returnObj = null;
        if (object instanceof Float) {
            returnObj = (Float)object;
        }
        else if (object instanceof DateTimeValue) {
            returnObj = (float)((DateTimeValue)object).toTicks();
        }
        else if (object instanceof BigDecimal) {
            returnObj = ((BigDecimal)object).floatValue();
        }
        else if (object instanceof Double) {
            returnObj = (float)((Double)object).doubleValue();
        }
        else if (object instanceof Short) {
            returnObj = ((Short)object).floatValue();
        }
        else if (object instanceof Integer) {
            returnObj = ((Integer)object).floatValue();
        }
        else if (object instanceof Long) {
            returnObj = ((Long)object).floatValue();
        }
        else if (object instanceof Byte) {
            returnObj = ((Byte)object).floatValue();
        }
        else if (object instanceof Time) {
            returnObj = (float)((Time)object).getTime();
        }
        else if (object instanceof Date) {
            returnObj = (float)((Date)object).getTime();
        }
        else if (object instanceof Boolean) {
            return ((boolean)object) ? 1.0f : 0.0f;
        }
        if (returnObj != null) {
            return roundFloat(scale, returnObj);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Float"));
    }
    
    /**
     * Integer values are returned as they are and strings are parsed as INTEGER. Everything else
     * goes through toInt.
     */
    public Object convertInt(final Object object, final int defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.INTEGER, 0);
        }
        if (object instanceof Integer) {
            return object;
        }
        return this.toInt(object);
    }
    
    /**
     * Uses Java's narrowing casts, so out-of-range values wrap instead of failing. For example,
     * the long 4,294,967,297 (2^32 + 1) gives 1. Doubles and floats are truncated toward zero, and
     * booleans give 1 or 0.
     */
    public int toInt(final Object object) throws Exception {
        Integer returnObj = null;
        if (object instanceof DateTimeValue) {
            returnObj = (int)((DateTimeValue)object).toTicks();
        }
        else if (object instanceof BigDecimal) {
            returnObj = ((BigDecimal)object).intValue();
        }
        else if (object instanceof Double) {
            returnObj = (int)(double)object;
        }
        else if (object instanceof Float) {
            returnObj = (int)(float)object;
        }
        else if (object instanceof Long) {
            returnObj = (int)(long)object;
        }
        else if (object instanceof Short) {
            returnObj = ((Short)object).intValue();
        }
        else if (object instanceof Byte) {
            returnObj = ((Byte)object).intValue();
        }
        else if (object instanceof Time) {
            returnObj = (int)((Time)object).getTime();
        }
        else if (object instanceof Date) {
            returnObj = (int)((Date)object).getTime();
        }
        else if (object instanceof Boolean) {
            returnObj = (((boolean)object) ? 1 : 0);
        }
        if (returnObj != null) {
            return returnObj;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Integer"));
    }
    
    /**
     * Long values are returned as they are and strings are parsed as BIGINT. Everything else goes
     * through toLong.
     */
    public Object convertLong(final Object object, final long defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.BIGINT, 0);
        }
        if (object instanceof Long) {
            return object;
        }
        return this.toLong(object);
    }
    
    /**
     * DateTimeValue gives its ticks, and Date and Time give epoch milliseconds. Floating values
     * are truncated toward zero, and BigDecimal drops its fraction through longValue. Booleans
     * give 1 or 0, and any other type throws.
     */
    public long toLong(final Object object) throws Exception {
        Long returnObj = null;
        if (object instanceof DateTimeValue) {
            returnObj = ((DateTimeValue)object).toTicks();
        }
        else if (object instanceof BigDecimal) {
            returnObj = ((BigDecimal)object).longValue();
        }
        else if (object instanceof Double) {
            returnObj = (long)(double)object;
        }
        else if (object instanceof Float) {
            returnObj = (long)(float)object;
        }
        else if (object instanceof Integer) {
            returnObj = ((Integer)object).longValue();
        }
        else if (object instanceof Short) {
            returnObj = ((Short)object).longValue();
        }
        else if (object instanceof Byte) {
            returnObj = ((Byte)object).longValue();
        }
        else if (object instanceof Time) {
            returnObj = ((Time)object).getTime();
        }
        else if (object instanceof Date) {
            returnObj = ((Date)object).getTime();
        }
        else if (object instanceof Boolean) {
            returnObj = ((boolean)object) ? 1L : 0L;
        }
        if (returnObj != null) {
            return returnObj;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "LONG"));
    }
    
    /**
     * Short values are returned as they are and strings are parsed as SMALLINT. Everything else
     * goes through toShort.
     */
    public Object convertShort(final Object object, final short defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString((String)object, Types.SMALLINT, 0);
        }
        if (object instanceof Short) {
            return object;
        }
        return this.toShort(object);
    }
    
    /**
     * Narrows through int, so values wrap modulo 65,536. For example, 70,000 gives 4,464, and the
     * double 1,000,000.0 gives 16,960.
     */
    public short toShort(final Object object) throws Exception {
        Short returnObj = null;
        if (object instanceof DateTimeValue) {
            returnObj = (short)(int)((DateTimeValue)object).toTicks();
        }
        else if (object instanceof BigDecimal) {
            returnObj = ((BigDecimal)object).shortValue();
        }
        else if (object instanceof Double) {
            returnObj = (short)(int)(double)object;
        }
        else if (object instanceof Float) {
            returnObj = (short)(int)(float)object;
        }
        else if (object instanceof Integer) {
            returnObj = (short)((Integer)object).intValue();
        }
        else if (object instanceof Long) {
            returnObj = (short)(long)object;
        }
        else if (object instanceof Byte) {
            returnObj = ((Byte)object).shortValue();
        }
        else if (object instanceof Time) {
            returnObj = (short)(int)((Time)object).getTime();
        }
        else if (object instanceof Date) {
            returnObj = (short)(int)((Date)object).getTime();
        }
        else if (object instanceof Boolean) {
            returnObj = (((boolean)object) ? ((short)1) : 0);
        }
        if (returnObj != null) {
            return returnObj;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "SHORT"));
    }
    
    /**
     * Byte values are returned as they are and strings are parsed as TINYINT. Everything else goes
     * through toByte.
     */
    public Object convertByte(final Object object, final byte defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.TINYINT, 0);
        }
        if (object instanceof Byte) {
            return object;
        }
        return this.toByte(object);
    }
    
    /**
     * Narrows to byte, so values wrap modulo 256. For example, 300 gives 44 and the double 300.9
     * also gives 44, because the fraction is dropped first.
     */
    public byte toByte(final Object object) throws Exception {
        Byte returnObj = null;
        if (object instanceof DateTimeValue) {
            returnObj = (byte)(int)((DateTimeValue)object).toTicks();
        }
        else if (object instanceof BigDecimal) {
            returnObj = ((BigDecimal)object).byteValue();
        }
        else if (object instanceof Integer) {
            returnObj = (byte)(int)object;
        }
        else if (object instanceof Double) {
            returnObj = (byte)(int)(double)object;
        }
        else if (object instanceof Float) {
            returnObj = (byte)(int)(float)object;
        }
        else if (object instanceof Long) {
            returnObj = (byte)(long)object;
        }
        else if (object instanceof Short) {
            returnObj = (byte)(short)object;
        }
        else if (object instanceof Time) {
            returnObj = (byte)(int)((Time)object).getTime();
        }
        else if (object instanceof Date) {
            returnObj = (byte)(int)((Date)object).getTime();
        }
        else if (object instanceof Boolean) {
            returnObj = (((boolean)object) ? ((byte)1) : 0);
        }
        if (returnObj != null) {
            return returnObj;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "BYTE"));
    }
    
    /**
     * Strings are decoded with binaryDataFormat through the BINARY branch. A single Byte becomes a
     * one-element array, byte arrays are returned as they are, and any other type throws.
     */
    public Object convertBinary(final Object object, final byte[] defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.BINARY, 0);
        }
        if (object instanceof byte[]) {
            return object;
        }
        if (object instanceof Byte) {
            return new byte[] { (byte)object };
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "BINARY"));
    }
    
    /**
     * Unlike convertBinary, strings are encoded as character bytes, not decoded. A null charset
     * means the platform default charset.
     */
    public byte[] toBytes(final Object object, Charset charset, final byte[] defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof byte[]) {
            return (byte[])object;
        }
        if (object instanceof String) {
            if (charset == null) {
                charset = Charset.defaultCharset();
            }
            return SettingsUtil.encode((String)object, charset);
        }
        throw MessageUtil.createException("sql:function", "Unable to cast [{0}] to a binary.", new Object[] { object.toString() });
    }
    
    /**
     * Boolean values are returned as they are. Strings go through SettingsUtil.parseBoolean with
     * false as default, and other objects go through toBoolean.
     */
    public Object convertBoolean(final Object object, final boolean defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString(object.toString(), Types.BOOLEAN, 0);
        }
        if (object instanceof Boolean) {
            return object;
        }
        return this.toBoolean(object);
    }
    
    /**
     * Any non-zero number, tick count or epoch millisecond value is true. Floating values use
     * Double.compare or Float.compare, so NaN and -0.0 count as true, because those methods treat
     * them as different from 0.0.
     */
    public boolean toBoolean(final Object object) throws Exception {
        if (object instanceof DateTimeValue) {
            return ((DateTimeValue)object).toTicks() != 0L;
        }
        if (object instanceof BigDecimal) {
            return Double.compare(((BigDecimal)object).doubleValue(), 0.0) != 0;
        }
        if (object instanceof Double) {
            return Double.compare((double)object, 0.0) != 0;
        }
        if (object instanceof Float) {
            return Float.compare((float)object, 0.0f) != 0;
        }
        if (object instanceof Integer) {
            return 0 != (int)object;
        }
        if (object instanceof Short) {
            return 0 != (short)object;
        }
        if (object instanceof Byte) {
            return 0 != (byte)object;
        }
        if (object instanceof Long) {
            return 0L != (long)object;
        }
        if (object instanceof Time) {
            return 0L != ((Time)object).getTime();
        }
        if (object instanceof Date) {
            return 0L != ((Date)object).getTime();
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Boolean"));
    }
    
    /**
     * No time stripping: strings are parsed as full timestamps.
     */
    public Object convertDate(final Object object, final DateTimeValue defaultValue) throws Exception {
        return this.convertDateChecked(object, defaultValue, false);
    }
    
    /**
     * Typed wrapper. It assumes the result is a DateTimeValue, as convertDateChecked returns for
     * each type it accepts.
     */
    public DateTimeValue toDateTime(final Object object, final DateTimeValue defaultValue) throws Exception {
        return (DateTimeValue)this.convertDate(object, defaultValue);
    }
    
    /**
     * Produces a timestamp. Strings are parsed by the TIMESTAMP branch, with UTC shifting and
     * millisecond truncation. A TimeValue is placed on 0001-01-01 as kind 0. Numbers are read as
     * tick counts, and java.util.Date and LocalDateTime are wrapped. Null gives the default.
     */
    public Object convertDateChecked(final Object object, final DateTimeValue defaultValue, final boolean stripTime) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            // 93 is the value of java.sql.Types.TIMESTAMP. Passing stripTime straight through lets
            // the caller decide whether the time part is dropped.
            return this.convertStringToType((String)object, 93, 0, stripTime);
        }
        if (object instanceof DateTimeValue) {
            return object;
        }
        if (object instanceof TimeValue) {
            final TimeValue time = (TimeValue)object;
            final DateTimeValue returnValue = new DateTimeValue(1, 1, 1, time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
            returnValue.setKind(0);
            return returnValue;
        }
        if (object instanceof Float || object instanceof Double || object instanceof Integer || object instanceof Short || object instanceof Byte || object instanceof Long) {
            // Floating values are truncated to a whole number of ticks by convertLong. The inverse
            // of stripTime becomes fromTicks's second argument.
            final long returnTicks = (long)this.convertLong(object, 0L);
            return DateTimeValue.fromTicks(returnTicks, !stripTime);
        }
        if (object instanceof Date) {
            return new DateTimeValue((Date)object);
        }
        if (object instanceof LocalDateTime) {
            return fromLocalDateTime((LocalDateTime)object);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Date"));
    }
    
    /**
     * Reduces a value to a date-only DateTimeValue (kind 1). Strings are parsed through the DATE
     * branch. DateTimeValues that are not already kind 1 are rebuilt with their time dropped, and
     * other types throw.
     */
    public Object convertDateOnly(final Object object, final DateTimeValue defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString((String)object, Types.DATE, 0);
        }
        if (object instanceof DateTimeValue) {
            final DateTimeValue dateValue = (DateTimeValue)object;
            if (dateValue.getKind() == 1) {
                return object;
            }
            return ofDate(dateValue.getYear(), dateValue.getMonth(), dateValue.getDayOfMonth());
        }
        else {
            throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Date"));
        }
    }
    
    /**
     * Accepts several representations and returns TimeValue and DateTimeValue unchanged, so the
     * result may still carry a date part. Numbers are passed as a long to the DateTimeValue
     * constructor, Time is tested before Date because it is a subclass, and strings go through
     * parseTimeOrDate.
     */
    public Object convertTimeOnly(final Object object, final DateTimeValue defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return this.convertString((String)object, Types.TIME, 0);
        }
        if (object instanceof DateTimeValue) {
            return object;
        }
        if (object instanceof TimeValue) {
            return object;
        }
        if (object instanceof Float || object instanceof Double || object instanceof Integer || object instanceof Short || object instanceof Byte || object instanceof Long) {
            final long ml = (long)this.convertLong(object, 0L);
            return new DateTimeValue(ml);
        }
        if (object instanceof Time) {
            return new DateTimeValue((Time)object);
        }
        if (object instanceof Date) {
            return new DateTimeValue((Date)object);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "Date"));
    }
    
    /**
     * Converts text, an existing UUID, or exactly 16 bytes into a UUID. Byte arrays of any other
     * length throw.
     */
    public Object convertUuid(final Object object) throws Exception {
        if (object instanceof String) {
            return this.parseUuid((String)object);
        }
        if (object instanceof UUID) {
            return object;
        }
        if (object instanceof byte[] && ((byte[])object).length == 16) {
            final byte[] bytes = (byte[])object;
            long high = 0L;
            long low = 0L;
            // Bytes are read big-endian: bytes 0 to 7 form the most significant half and bytes 8
            // to 15 the least. So bytes 00 01 ... 0F give high 0x0001020304050607 and low
            // 0x08090A0B0C0D0E0F.
            for (int i = 0; i < 8; ++i) {
                high = (high << 8 | (long)(bytes[i] & 0xFF));
            }
            for (int i = 8; i < 16; ++i) {
                low = (low << 8 | (long)(bytes[i] & 0xFF));
            }
            return new UUID(high, low);
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "UUID"));
    }
    
    /**
     * Strings pass through the VARCHAR branch unchanged. Other objects are rendered by
     * formatValue, so dates and decimals follow the configured patterns.
     */
    public String toStringOr(final Object object, final String defaultValue) throws Exception {
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof String) {
            return (String)this.convertString((String)object, Types.VARCHAR, 0);
        }
        return this.formatValue(object);
    }
    
    /**
     * Strings are parsed with the preferred date formats and the instance locale, LocalDateTime is
     * returned as it is, and any other type throws.
     */
    private Object convertLocalDateTime(final Object object) throws Exception {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            return this.convertString((String)object, 132183, 0);
        }
        if (object instanceof LocalDateTime) {
            return object;
        }
        throw ErrorFactory.create(ErrorCategory.CORE, MessageUtil.format("It doesn't support to convert the '{0}' to '{1}'.", object.getClass().toString(), "LocalDateTime"));
    }
    
    /**
     * Delegates to copy(), so a clone gets its own number formats and shares the arrays and time
     * options.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
    
    /**
     * Records where a converter was built. Only Client and Other allow parseDateWithFormats to
     * force date-only parsing of short strings.
     */
    public enum DateOrigin
    {
        Client, 
        Server, 
        Other;
    }
}
