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
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String toText(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.UTF_8);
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
}
