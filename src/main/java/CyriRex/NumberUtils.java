package CyriRex;

import java.util.Random;

/**
	Implements number utility methods.
*/
public class NumberUtils
{
	/**
		Tries to parse a double value.
		
		<p>This operation does not throw exceptions.</p>
		
		@param input			String to parse.
		@param output			Parsed value, if successful.
		
		@return					Whether parsed successfully.
	*/
	public static boolean tryParseDouble(String input, double[] output)
	{
		boolean rc = false;
		
		try
		{
			// Any exception is caught and reported as false, including for null input or a null or
			// empty output array. On failure, output[0] is left unchanged.
			output[0] = Double.parseDouble(input);
			rc = true;
		}
		catch (Exception e)
		{
			// Suppress.
		}
		
		return rc;
	}
	
	/**	Tries to parse an int value. */
	public static boolean tryParseInt(String input, int[] output)
	{
		boolean rc = false;
		
		try
		{
			output[0] = Integer.parseInt(input);
			rc = true;
		}
		catch (Exception e)
		{
			// Suppress.
		}
		
		return rc;
	}
	
	/**	Tries to parse a float value. */
	public static boolean tryParseFloat(String input, float[] output)
	{
		boolean rc = false;
		
		try
		{
			output[0] = Float.parseFloat(input);
			rc = true;
		}
		catch (Exception e)
		{
			// Suppress.
		}
		
		return rc;
	}
	
	/**
		Retrieves a random double value.
		
		@return					Double value from 0 inclusive to 1 exclusive.
	*/
	public static double randomDouble()
	{
		// A new generator is created on every call.
		return new Random().nextDouble();
	}
	
	/**
		Retrieves a random double value.
		
		@param seed				Random seed.
		
		@return					Double value from 0 inclusive to 1 exclusive.
	*/
	public static double seededRandomDouble(long seed)
	{
		// The same seed always gives the same value.
		Random random = new Random(seed);
		return random.nextDouble();
	}
	
	/** Rounds the number to specified precision. */
	public static double roundTo(int precision, double number)
	{
		// Precision counts decimal places, and negative values round to tens, hundreds and so on.
		// For example, roundTo(2, 3.14159) = 3.14 and roundTo(-2, 1250) = round(12.5) * 100 =
		// 1300.
		if (precision == 0)
			return round(number);
		
		if (precision > 0)
		{
			double factor = Math.pow(10, precision);
			return round(number * factor) / factor;
		}
		
		double factor = Math.pow(10, Math.abs(precision));
		return round(number / factor) * factor;
	}
	
	/** Rounds to the closest number. */
	public static double round(double d)
	{
		// Halves round away from zero: round(2.5) = 3 and round(-2.5) = -3, whereas
		// Math.round(-2.5) gives -2.
		int sgn = d < 0 ? -1 : 1;
		return sgn * Math.floor(Math.abs(d) + 0.5);
	}
	
	/** Rounds up to the nearest integer. */
	public static double ceil(double d)
	{
		return Math.ceil(d);
	}
	
	/** Rounds to the floor. */
	public static double floorTo(int precision, double number)
	{
		// Floors toward negative infinity. For example, floorTo(1, -1.25) = floor(-12.5) / 10 =
		// -1.3.
		if (precision == 0)
			return Math.floor(number);
		
		if (precision > 0)
		{
			double factor = Math.pow(10, precision);
			return Math.floor(number * factor) / factor;
		}
		
		double factor = Math.pow(10, Math.abs(precision));
		return Math.floor(number / factor) * factor;
	}
	
	/** Radians to degrees conversion. */
	public static double toDegrees(double radians)
	{
		return 180.0 / Math.PI * radians;
	}
	
	/** Degrees to radians conversion. */
	public static double toRadians(double degrees)
	{
		return Math.PI / 180.0 * degrees;
	}
	
	/**	Throws a parse error that the specified value cannot be parsed to a float. */
	public static void throwFloatCastError(String name, String value) throws ParseFailureException
	{
		throw ErrorFactory.create(name, "Unable to cast [{0}] to a float.", new Object[] { value });
	}
	
	/** Throws a parse error that the specified value cannot be parsed to an int. */
	public static void throwIntCastError(String name, String value) throws ParseFailureException
	{
		throw ErrorFactory.create(name, "Unable to cast [{0}] to an integer.", new Object[] { value });
	}
	
	/**	Throws a parse error that the specified value cannot be parsed to a number. */
	public static void throwNumberCastError(String name, String value) throws ParseFailureException
	{
		throw ErrorFactory.create(name, "Unable to cast [{0}] to number.", new Object[] { value });
	}
	
	/** Throws an error that the argument requires a positive number. */
	public static void throwPositiveRequired(String name, String value) throws ParseFailureException
	{
		throw ErrorFactory.create(name, "This argument requires a positive number. Provided: [{0}].", new Object[] { value });
	}
	
	/**	Converts the number to long, truncating the fraction. */
	public static long toLong(double value)
	{
		// The conversion truncates toward zero. NaN becomes 0, and out-of-range values clamp to
		// Long.MIN_VALUE or Long.MAX_VALUE.
		Double d = new Double(value);
		return d.longValue();
	}
}
