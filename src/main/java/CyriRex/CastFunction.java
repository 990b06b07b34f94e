/*
 * Evaluates a CAST of args[0] to the type named by args[1], with optional args[2] and args[3]
 * giving precision and scale. evaluate resolves the type code, scale and precision through
 * typeCodeOf, getScale and getPrecision. It then runs one branch per target type, which converts
 * through the context's converters and enforces that type's range, precision or scale. Date and
 * time targets share applyScale for truncating fractional seconds, and string time parsing uses
 * options cached on first use. parseCastArgs does the same type, precision and scale resolution
 * from a parsed call's operands.
 */
package CyriRex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Types;

public class CastFunction extends Function {
	/**
	 * Returned by isBooleanMode and set only by the constructor.
	 */
	private boolean booleanMode = false;
	/**
	 * Created on first use by getTimeOptions and reused for every later time parse by this
	 * instance.
	 */
	private TimeValue.TimeOptions timeOptions = null;

	public CastFunction(boolean bool) {
		super("CAST", -99, 2, 255);
		this.booleanMode = bool;
	}
	
	public CastFunction() {
		this(false);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		ValueConverter converter = context.getConverter();
		// With fewer than two arguments there is no target type name, so the cast yields null.
		if (args == null || args.length <= 1)
			return null;
		// Type and scale are resolved before the null check, so an unknown type name raises an
		// error even when the value is null.
		int type = typeCodeOf(args);
		int scale = getScale(args);
		Object value = args[0];
		if (value == null)
			return null;
		// Non-date values are parsed as a full timestamp string and then reduced to year, month
		// and day.
		if (type == Types.DATE) {
			if (!(value instanceof DateTimeValue)) {
				String date = converter.asString(value);
				value = converter.convert(date, Types.TIMESTAMP, 0);
			}
			DateTimeValue datetime = (DateTimeValue) value;
			return DefaultValueConverter.ofDate(datetime.getYear(), datetime.getMonth(), datetime.getDay());
		} 
		if (type == Types.TIME) {
			// The UseRSBTime property decides whether applyScale yields a TimeValue or a time-only
			// DateTimeValue.
			boolean rsbTime = getBoolean(context.getProperties(), PropertyKey.UseRSBTime, false);
			if (value instanceof TimeValue || value instanceof DateTimeValue) {
				value = applyScale(value, scale, rsbTime);
			} else {
				String str = converter.asString(value);
				// Strings are tried as a time first; if that parse fails they are read as a
				// timestamp, and applyScale keeps only the time of day.
				try {
					value = context.getValueConverter().convert(str, Types.TIME, scale);
					value = applyScale(value, scale, rsbTime);
				} catch (Exception ex) {
					value = (DateTimeValue) converter.convert(str, Types.TIMESTAMP, scale);
					value = applyScale(value, scale, rsbTime);
				} 
			} 
			return value;
		} 
		if (type == Types.TIMESTAMP) {
			if (value instanceof DateTimeValue) {
				DateTimeValue datetime = (DateTimeValue) value;
				// Kind 2 values, which the VARCHAR branch prints as time only, are placed on
				// 1900-01-01 with their time kept.
				if (datetime.getKind() == 2)
					value = new DateTimeValue(1900, 1, 1, datetime.getHour(), datetime.getMinute(), datetime.getSecond(), datetime.getMillisecond());
			} else if (value instanceof TimeValue) {
				TimeValue time = (TimeValue) value;
				value = new DateTimeValue(1900, 1, 1, time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
			} else {
				// A string that parses as a time is detected first so that, after conversion, its
				// date part is replaced by 1900-01-01.
				boolean isTime = false;
				if (value instanceof String)
					try {
						TimeValue.parseTime((String) value, getTimeOptions());
						isTime = true;
					} catch (Exception exception) {}
				value = context.getValueConverter().toDateTime(value, null);
				if (isTime) {
					DateTimeValue datetime = (DateTimeValue) value;
					value = new DateTimeValue(1900, 1, 1, datetime.getHour(), datetime.getMinute(), datetime.getSecond(), datetime.getMillisecond());
				} 
			} 
			// For a timestamp target the third argument is the fractional-second digit count; -1
			// means none was given, and the value is returned unchanged.
			int opScale = -1;
			if (args.length >= 3)
				opScale = ValueConverter.toInt(args[2], -1);
			// With more than 9 digits nothing can be dropped, so the value is returned as is.
			if (opScale > 9)
				return value;
			// For 4 to 9 digits the nanoseconds are truncated; e.g. opScale 5 gives div 10000, and
			// 123456789 becomes 123450000.
			if (opScale > 3) {
				int nanos = ((DateTimeValue) value).getNanos();
				int div = (int)Math.pow(10.0D, (9 - opScale));
				int t = nanos / div * div;
				((DateTimeValue) value).setNanos(t);
				return value;
			} 
			// For 0 to 3 digits the millisecond time is truncated, e.g. opScale 1 gives div 100,
			// so 12345 ms becomes 12300 ms. The value is then rebuilt from that count times 10000
			// plus a fixed offset.
			if (opScale > -1) {
				long time = ((DateTimeValue) value).toDate().getTime();
				int div = (int)Math.pow(10.0D, (3 - opScale));
				return new DateTimeValue(time / div * div * 10000L + 621355968000000000L);
			} 
			if (opScale == -1)
				return value;
			// Only scales below -1 reach here.
			throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", new Integer(opScale));
		} 
		if (type == Types.DECIMAL) {
			// Decimal checks use the integer digits of the string form. A scale of -1 (not given)
			// passes the first check and is treated as 0 further down.
			int precision = getPrecision(args);
			if (scale > precision)
				throw ErrorFactory.create(ErrorCategory.SQL, "The scale should be less than or equal to the precision.");
			if (precision > -1) {
				String str = converter.asString(value);
				// A null or empty string form becomes zero.
				if (str == null || str.equals(""))
					return BigDecimal.ZERO;
				boolean positive = true;
				if (str.charAt(0) == '-')
					positive = false;
				// digNum counts the digits before the decimal point, skipping a leading minus, and
				// mark stops the count at the point. A lone leading zero, as in "0.5" or "-0.50",
				// is reset to 0 when the point is seen; "123.45" gives 3.
				int digNum = 0;
				int start = (positive ? 0 : 1);
				int len = str.length();
				boolean mark = true;
				for (int i = start; i < len; i++) {
					if (str.charAt(i) == '.') {
						if (digNum == 1 && (i - 1) >= 0 && str.charAt(i - 1) == '0')
							digNum = 0;
						mark = false;
					} else if (mark) {
						digNum++;
					} 
				} 
				// Integer digits beyond the precision cannot be kept, e.g. "123.45" with precision
				// 2 fails.
				if (precision < digNum)
					throw ErrorFactory.create(ErrorCategory.SQL, "The precision '{0}' specified in the CAST function is invalid.", new Integer(precision));
				BigDecimal bigValue = (BigDecimal)context.getNumberConverter().convert(str, type, scale);
				if (scale == -1)
					scale = 0;
				// The fraction may use only the digits left after the integer part: "123.45" with
				// precision 5 allows scale 2 but rejects scale 3.
				if (scale > precision - digNum)
					throw ErrorFactory.create(ErrorCategory.SQL, "The scale '{0}' specified in the CAST function is invalid.", new Integer(scale));
				// Rounding can add an integer digit: 99.96 at precision 3 and scale 1 passes the
				// digit checks, but it rounds HALF_UP to 100.0, whose precision is 4, and is
				// rejected.
				if (bigValue.setScale(scale, RoundingMode.HALF_UP).precision() > precision)
					throw ErrorFactory.create(ErrorCategory.SQL, "The precision '{0}' specified in the CAST function is invalid.", new Integer(precision));
				// AppendZeroSuffixToDecimal, true by default, pads the result to exactly scale
				// fraction digits, rounding HALF_UP (1.5 at scale 3 becomes 1.500). When it is
				// false, the converted value is returned as converted.
				boolean appendZeros = SettingsUtil.parseBoolean(context.getProperties().get("AppendZeroSuffixToDecimal"), true);
				if (appendZeros)
					return bigValue.setScale(scale, RoundingMode.HALF_UP);
				return bigValue;
			} 
			// With no precision argument (-1), no digit checks are made.
			return converter.convert(converter.asString(value), type, scale);
		} 
		if (type == Types.BIGINT) {
			// Booleans map to 1 and 0.
			if (value instanceof Boolean)
				return (((Boolean) value).booleanValue() ? 1L : 0L);
			String str = converter.asString(value);
			BigDecimal bigValue = new BigDecimal(str);
			// Magnitudes below 1 are set to zero directly, because precision minus scale is zero
			// or negative for them. A MathContext precision of 0 means no rounding, and a negative
			// one is rejected.
			if (bigValue.abs().compareTo(BigDecimal.ONE) < 0) {
				bigValue = BigDecimal.ZERO;
			} else if (bigValue.compareTo(BigDecimal.ZERO) < 0) {
				bigValue = bigValue.round(new MathContext(bigValue.precision() - bigValue.scale(), RoundingMode.CEILING));
			} else {
				bigValue = bigValue.round(new MathContext(bigValue.precision() - bigValue.scale(), RoundingMode.FLOOR));
			} 
			try {
				// longValueExact fails for results outside the long range, which is reported as a
				// cast error naming the original string.
				return bigValue.longValueExact();
			} catch (Exception ex) {
				throw ErrorFactory.create(ErrorCategory.SQL, "The value '{0}' can't be cast to LONG.", str);
			} 
		} 
		if (type == Types.INTEGER) {
			if (value instanceof Boolean)
				return (((Boolean) value).booleanValue() ? 1 : 0);
			String str = converter.asString(value);
			Double result = null;
			try {
				// Parsing as double accepts fractional strings, and intValue then truncates toward
				// zero: "3.9" gives 3 and "-3.9" gives -3.
				result = Double.parseDouble(str);
			} catch (Exception e) {
				throw ErrorFactory.create(ErrorCategory.SQL, "The value '{0}' can't be cast to INTEGER.", str);
			} 
			// NaN and values outside the int range are rejected rather than clamped by intValue.
			if (result.isNaN() || result < -2.147483648E9D || result > 2.147483647E9D)
				throw ErrorFactory.create(ErrorCategory.SQL, "The value '{0}' can't be cast to INTEGER.", str);
			return result.intValue();
		} 
		if (type == Types.SMALLINT) {
			if (value instanceof Boolean)
				return (short)(((Boolean) value).booleanValue() ? 1 : 0);
			String str = converter.asString(value);
			Float result = null;
			try {
				// Same approach as INTEGER but through float, with the short range and shortValue
				// truncation; parse errors are wrapped instead of getting the cast message.
				result = Float.parseFloat(str);
			} catch (Exception ex) {
				throw ErrorFactory.wrap(ex, ErrorCategory.SQL);
			} 
			if (result.isNaN() || result < -32768.0F || result > 32767.0F)
				throw ErrorFactory.create(ErrorCategory.SQL, "The value '{0}' can't be cast to SHORT", str);
			return result.shortValue();
		} 
		if (type == Types.DOUBLE) {
			String str = converter.asString(value);
			// Only the exact lowercase spellings "inf" and "-inf" become infinities; any other
			// string goes to the converter.
			if ("inf".equals(str))
				return new Double(Double.POSITIVE_INFINITY);
			if ("-inf".equals(str))
				return new Double(Double.NEGATIVE_INFINITY);
			return converter.convert(str, type, scale);
		} 
		if (type == Types.FLOAT) {
			String str = converter.asString(value);
			if ("inf".equals(str))
				return new Float(Float.POSITIVE_INFINITY);
			if ("-inf".equals(str))
				return new Float(Float.NEGATIVE_INFINITY);
			return converter.convert(str, type, scale);
		} 
		if (type == Types.VARCHAR) {
			String str = null;
			// Date-time values are formatted by kind: kind 1 as a date only, kind 2 as a time only
			// (milliseconds shown only when nonzero), and any other kind through the converter.
			if (value instanceof DateTimeValue) {
				DateTimeValue date = (DateTimeValue) value;
				if (1 == date.getKind()) {
					str = date.format("yyyy-MM-dd");
				} else if (2 == date.getKind()) {
					if (date.getMillisecond() != 0) {
						str = date.format("HH:mm:ss.fff");
					} else {
						str = date.format("HH:mm:ss");
					} 
				} else {
					str = converter.asString(date);
				} 
			} else if (value instanceof byte[]) {
				// Each byte of a byte array is decoded as one windows-1252 character.
				str = new String((byte[])value, Charset.forName("windows-1252"));
			} else {
				str = converter.asString(value);
			} 
			if (str == null)
				return null;
			int precision = getPrecision(args);
			// A length argument cuts the string, so precision 3 turns "abcdef" into "abc"; -1
			// means no limit.
			if (precision != -1 && str.length() > precision)
				return str.substring(0, precision);
			return str;
		} 
		if (type == 66647) {
			// A trimmed 32-character string is split into hyphen-separated groups of 8, 4, 4, 4
			// and 12 characters; strings of any other length pass through trimmed.
			String str = converter.asString(value).trim();
			if (str.length() == 32)
				str = str.substring(0, 8) + "-" + str.substring(8, 12) + "-" + str.substring(12, 16) + "-" + str.substring(16, 20) + "-" + str.substring(20);
			return str;
		} 
		if (type == Types.BINARY || type == Types.VARBINARY) {
			// A null conversion result is returned as null; otherwise the bytes are cut to the
			// precision argument when one is given.
			byte[] result = context.getValueConverter().toBytes(value, null, null);
			if (result == null)
				return result;
			int precision = getPrecision(args);
			if (precision != -1 && result.length > precision) {
				byte[] ret = new byte[precision];
				System.arraycopy(result, 0, ret, 0, precision);
				return ret;
			} 
			return result;
		} 
		if (type == Types.LONGVARBINARY)
			throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", new Object[] { new Integer(type) });
		if (type == Types.BOOLEAN) {
			String str = converter.asString(value);
			// Strings the boolean conversion rejects are retried as decimals, where zero gives
			// false and any other number gives true. If that also fails, the original boolean
			// error is thrown.
			try {
				return converter.convert(str, type, scale);
			} catch (Exception ex) {
				BigDecimal intValue = null;
				try {
					intValue = (BigDecimal)converter.convert(str, Types.DECIMAL, scale);
				} catch (Exception ex2) {
					throw ex;
				} 
				if (BigDecimal.ZERO.compareTo(intValue) == 0)
					return Boolean.valueOf(false);
				return Boolean.valueOf(true);
			} 
		} 
		// Any other type code is converted from the value's string form.
		return converter.convert(converter.asString(value), type, scale);
	}

	@Override
	public boolean isBooleanMode() {
		return this.booleanMode;
	}

	/**
	 * Builds an argument array shaped like the one evaluate receives: slot 0 stays null, slot 1 is
	 * the type name, and slots 2 and 3 become ints, with -1 for unreadable values. It returns the
	 * type code, precision and scale in that order.
	 */
	public static int[] parseCastArgs(FunctionCall func) throws Exception {
		NodeList operands = func.getArguments();
		Object[] args = new Object[operands.size()];
		if (operands.size() >= 2)
			args[1] = ((Operand) operands.get(1)).getValue().asString(null);
		if (operands.size() >= 3)
			args[2] = ValueConverter.toInt(((Operand) operands.get(2)).getValue().getObject(), -1);
		if (operands.size() >= 4)
			args[3] = ValueConverter.toInt(((Operand) operands.get(3)).getValue().getObject(), -1);
		return new int[] { typeCodeOf(args), getPrecision(args), getScale(args) };
	}

	/**
	 * Maps the normalized type name to a canonical name that SqlTypes turns into a type code. The
	 * "datetime" prefix test comes before the "date" one, so names starting with datetime are not
	 * taken as dates. Unknown names and longvarbinary throw, and args[1] must be a String.
	 */
	public static int typeCodeOf(Object[] args) throws Exception {
		String typeStr = SettingsUtil.normalize((String) args[1]);
		String typeCode = "string";
		if (typeStr.equals("varchar") || typeStr.equals("string")) {
			typeCode = "string";
		} else if (typeStr.equals("nvarchar")) {
			typeCode = "string";
		} else if (typeStr.equals("nchar")) {
			typeCode = "string";
		} else if (typeStr.equals("char")) {
			typeCode = "string";
		} else if (typeStr.equals("text")) {
			typeCode = "string";
		} else if (typeStr.equals("ntext")) {
			typeCode = "string";
		} else if (typeStr.equals("tinyint")) {
			typeCode = "tinyint";
		} else if (typeStr.equals("short") || typeStr.equals("smallint") || typeStr.equals("int16")) {
			typeCode = "short";
		} else if (typeStr.equals("int") || typeStr.equals("integer") || typeStr.equals("int32")) {
			typeCode = "int";
		} else if (typeStr.equals("long") || typeStr.equals("bigint") || typeStr.equals("int64")) {
			typeCode = "long";
		} else if (typeStr.equals("real")) {
			typeCode = "float";
		} else if (typeStr.equals("double") || typeStr.equals("float")) {
			typeCode = "double";
		} else if (typeStr.equals("decimal") || typeStr.equals("numeric") || typeStr.equals("number")) {
			typeCode = "decimal";
		} else if (typeStr.equals("bool") || typeStr.equals("boolean")) {
			typeCode = "boolean";
		} else if (typeStr.equals("bit")) {
			typeCode = "boolean";
		} else if (typeStr.startsWith("datetime") || typeStr.equals("timestamp")) {
			typeCode = "datetime";
		} else if (typeStr.startsWith("date")) {
			typeCode = "date";
		} else if (typeStr.equals("time")) {
			typeCode = "time";
		} else if (typeStr.equals("guid") || typeStr.equals("uuid")) {
			typeCode = "uuid";
		} else if (typeStr.equals("binary")) {
			typeCode = "binary";
		} else if (typeStr.equals("varbinary")) {
			typeCode = "varbinary";
		} else if (typeStr.equals("longvarbinary")) {
			throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", new Object[] { typeStr });
		} else {
			throw ErrorFactory.create(ErrorCategory.SQL, "Unknown datatype: {0}.", new Object[] { typeStr });
		} 
		return SqlTypes.fromName(typeCode);
	}

	/**
	 * Returns the third argument, or -1 when it is absent or unreadable.
	 */
	public static int getPrecision(Object[] args) throws Exception {
		try {
			if (args.length < 3)
				return -1;
			return ValueConverter.toInt(args[2], -1);
		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex, ErrorCategory.SQL);
		} 
	}

	/**
	 * Timestamp and time targets take only a fractional-second digit count, so their scale is the
	 * third argument. Other types read the scale from the fourth, e.g. CAST(x, 'decimal', 10, 2)
	 * has scale 2; the default is -1.
	 */
	public static int getScale(Object[] args) throws Exception {
		try {
			int type = typeCodeOf(args);
			if (type == Types.TIMESTAMP || type == Types.TIME) {
				if (args.length >= 3)
					return ValueConverter.toInt(args[2], -1);
				return -1;
			} 
			if (args.length < 4)
				return -1;
			return ValueConverter.toInt(args[3], -1);
		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex, ErrorCategory.SQL);
		} 
	}

	/**
	 * Reduces a time or date-time value to its time of day with at most scale fractional-second
	 * digits, where -1 keeps all of them. In rsbTime mode the result is a TimeValue; otherwise it
	 * is a DateTimeValue from DefaultValueConverter.ofDateTime. Values that are not DateTimeValue
	 * are cast to TimeValue.
	 */
	private Object applyScale(Object value, int scale, boolean rsbTime) throws Exception {
		if (value instanceof DateTimeValue) {
			DateTimeValue datetime = (DateTimeValue) value;
			if (rsbTime) {
				if (scale == -1)
					return TimeValue.of(datetime.getHour(), datetime.getMinute(), datetime.getSecond(), datetime.getNanos());
				if (scale > -1) {
					// The last seven digits of the tick count, multiplied by 100, give the
					// nanoseconds.
					int nanos = (int)(datetime.getTicks() % 10000000L) * 100;
					// Scales above 9 keep all digits.
					if (scale <= 9) {
						int div = (int)Math.pow(10.0D, (9 - scale));
						nanos = nanos / div * div;
					} 
					return TimeValue.of(datetime.getHour(), datetime.getMinute(), datetime.getSecond(), nanos);
				} 
				throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", new Integer(scale));
			} 
			// Outside rsbTime mode the milliseconds go to ofDateTime, and the full nanosecond
			// value is set only when it is nonzero.
			if (scale == -1) {
				DateTimeValue datetime2 = DefaultValueConverter.ofDateTime(datetime.getHour(), datetime.getMinute(), datetime.getSecond(), datetime.getMillisecond());
				int nanos = datetime.getNanos();
				if (nanos != 0)
					datetime2.setNanos(nanos);
				return datetime2;
			} 
			if (scale > -1) {
				// With scale 4, div is 100000, so 123456789 ns becomes 123400000. The value is
				// built with 123 ms, and because 400000 ns remain below the millisecond, the nanos
				// are also set.
				int nanos = datetime.getNanos();
				if (scale < 9) {
					int div = (int)Math.pow(10.0D, (9 - scale));
					nanos = nanos / div * div;
				} 
				DateTimeValue datetime2 = DefaultValueConverter.ofDateTime(datetime.getHour(), datetime.getMinute(), datetime.getSecond(), nanos / 1000000);
				if (nanos % 1000000 > 0)
					datetime2.setNanos(nanos);
				return datetime2;
			} 
			throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", new Integer(scale));
		} 
		// A TimeValue with scale -1 is returned unchanged.
		if (scale == -1)
			return value;
		if (scale > -1) {
			TimeValue time = (TimeValue) value;
			int nanos = time.getNanos();
			if (scale <= 9) {
				int div = (int)Math.pow(10.0D, (9 - scale));
				nanos = nanos / div * div;
			} 
			return TimeValue.of(time.getHour(), time.getMinute(), time.getSecond(), nanos);
		} 
		throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", new Integer(scale));
	}

	/**
	 * Creates the options once per instance and caches them in timeOptions.
	 */
	private TimeValue.TimeOptions getTimeOptions() {
		if (this.timeOptions == null) {
			this.timeOptions = TimeValue.options();
		} 
		return this.timeOptions;
	}
}
