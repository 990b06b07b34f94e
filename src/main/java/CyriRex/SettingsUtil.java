package CyriRex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
	The string and setting helpers shared by the whole driver.
*/
public class SettingsUtil
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	public static boolean isBlank(String value)
	{
		return isNullOrEmpty(value);
	}

	public static boolean isEmpty(String value)
	{
		return isNullOrEmpty(value);
	}

	/**	Case-insensitive equality; two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean textEquals(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	public static String orDefault(String value, String def)
	{
		return isNullOrEmpty(value) ? def : value;
	}

	public static String valueOrDefault(String value, String def)
	{
		return orDefault(value, def);
	}

	/**	Parses true/false, yes/no or 1/0; the default stands for null or empty text. */
	public static boolean parseBoolean(String value, boolean def)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : ValueParser.parseBoolean(value);
	}

	/**	Parses an int; the default stands for null or empty text. */
	public static int parseInt(String value, int def)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : ValueParser.parseInt(value);
	}

	/**	Splits on a separator string, trimming each part and leaving out empty ones. */
	public static String[] split(String value, String separator)
	{
		List<String> parts = new ArrayList<String>();
		if (value != null)
		{
			int start = 0;
			while (start <= value.length())
			{
				int end = value.indexOf(separator, start);
				if (end < 0)
				{
					end = value.length();
				}
				String part = value.substring(start, end).trim();
				if (part.length() > 0)
				{
					parts.add(part);
				}
				start = end + separator.length();
			}
		}
		return parts.toArray(new String[0]);
	}

	public static String format(String fmt, Object... args)
	{
		return MessageUtil.format(fmt, args);
	}

	public static String messageOf(Exception ex)
	{
		return XmlException.messageOf(ex);
	}

	/**	Trims and lower-cases a name; null stays null. */
	public static String normalize(String name)
	{
		return name == null ? null : name.trim().toLowerCase();
	}

	/**	The ASCII text of buf[off, off + len), up to the first NUL. */
	public static String readField(byte[] buf, int off, int len)
	{
		int end = off;
		while (end < off + len && buf[end] != 0)
		{
			end++;
		}
		return new String(buf, off, end - off, StandardCharsets.US_ASCII);
	}

	public static byte[] toBytes(String text)
	{
		return encodeUtf8(text);
	}

	public static String toText(byte[] bytes)
	{
		return decodeUtf8(bytes);
	}

	/**	The bytes from offset on (none when shorter). */
	public static byte[] copyOf(int offset, byte[] bytes)
	{
		return Arrays.copyOfRange(bytes, Math.min(offset, bytes.length), bytes.length);
	}

	/**	A copy of the bytes; null stays null. */
	public static byte[] copyBytes(byte[] bytes)
	{
		return bytes == null ? null : bytes.clone();
	}

	/**	Splits on a separator character, trimming the parts and leaving out empty ones. */
	public static String[] split(String value, boolean trim, char separator)
	{
		return split(value, String.valueOf(separator));
	}

	/**	Whether the text is digits, with a fraction and exponent too when allowDecimal. */
	public static boolean isNumeric(String value, boolean allowDecimal)
	{
		return value != null && value.matches(allowDecimal ? "(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?" : "\\d+");
	}

	/**	Whether the text is a whole number with an optional sign. */
	public static boolean isInteger(String value)
	{
		return value != null && value.matches("[+-]?\\d+");
	}

	/**	Parses a double; the default stands for text that is not a number. */
	public static double toDouble(String value, double def)
	{
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (Exception ex)
		{
			return def;
		}
	}

	/**	Parses a long; the default stands for null or empty text. */
	public static long toLong(String value, long def)
		throws ParseFailureException
	{
		if (isNullOrEmpty(value))
		{
			return def;
		}
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException ex)
		{
			throw new ParseFailureException("rsb:StrFormat", "Error parsing long value [" + value + "]");
		}
	}

	public static int toInt(String value)
		throws ParseFailureException
	{
		return ValueParser.parseInt(value);
	}

	public static String toText(long value)
	{
		return Long.toString(value);
	}

	public static boolean containsText(String value, String part, boolean ignoreCase)
	{
		if (value == null || part == null)
		{
			return false;
		}
		return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
	}

	/**	The bytes of a string in the named charset. */
	public static byte[] toBytes(String value, String charset)
	{
		return value.getBytes(java.nio.charset.Charset.forName(charset));
	}

	public static byte[] encodeUtf8(String value)
	{
		return toBytes(value, "UTF-8");
	}

	public static String decodeUtf8(byte[] bytes)
	{
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**	A system property, or def when it is unset or not readable. */
	public static String getSystemProperty(String name, String def)
	{
		try
		{
			return System.getProperty(name, def);
		}
		catch (SecurityException e)
		{
			return def;
		}
	}

	/**	An absolute path without "." and ".." steps. */
	public static String normalizePath(String path)
	{
		return new java.io.File(path).getAbsoluteFile().toPath().normalize().toString();
	}

	/**	The text as a map key: null becomes the empty text. */
	public static String toKey(String value)
	{
		return value == null ? "" : value;
	}

	/**	Whether text contains part, ignoring case; false if either is null. */
	public static boolean containsIgnoreCase(String text, String part)
	{
		return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
	}
}
