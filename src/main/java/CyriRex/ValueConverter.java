/*
 * Declares a connection's converter: convert maps a server value to the Java value for a JDBC type
 * and scale, and formatValue turns a value back into text, which asString reuses by default. The
 * static helpers bypass any connection's converter and always go through the shared
 * DefaultValueConverter.DEFAULT.
 */
package CyriRex;

import java.math.BigDecimal;

/**	The converter of a connection: server values to JDBC-typed Java values, and values back to text. */
public interface ValueConverter
{
	Object convert(Object value, int sqlType, int scale) throws ParseFailureException;

	String formatValue(Object value);

	default String asString(Object value)
	{
		return formatValue(value);
	}

	// Conversions with a default for null, through the default converter.

	static int toInt(Object value, int dflt) throws Exception
	{
		// The cast then unboxing to int means a non-Integer result fails with ClassCastException
		// and a null one with NullPointerException; the other numeric helpers unbox the same way.
		return (Integer) DefaultValueConverter.DEFAULT.convertInt(value, dflt);
	}

	static long toLong(Object value, long dflt) throws Exception
	{
		return (Long) DefaultValueConverter.DEFAULT.convertLong(value, dflt);
	}

	static float toFloat(Object value, float dflt) throws Exception
	{
		return (Float) DefaultValueConverter.DEFAULT.convertFloat(value, dflt);
	}

	static double toDouble(Object value, double dflt) throws Exception
	{
		return (Double) DefaultValueConverter.DEFAULT.convertDouble(value, dflt);
	}

	static BigDecimal toBigDecimal(Object value, BigDecimal dflt) throws Exception
	{
		return (BigDecimal) DefaultValueConverter.DEFAULT.convertDecimal(value, dflt);
	}

	static DateTimeValue toDate(Object value, DateTimeValue dflt) throws Exception
	{
		return DefaultValueConverter.DEFAULT.toDateTime(value, dflt);
	}

	static String asString(Object value, String dflt) throws Exception
	{
		return DefaultValueConverter.DEFAULT.toStringOr(value, dflt);
	}

	static String toStringValue(Object value, String dflt) throws Exception
	{
		// Only a second name for asString(value, dflt).
		return asString(value, dflt);
	}
}
