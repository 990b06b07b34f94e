package CyriRex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

/**
	The string and setting helpers shared by the whole driver.
*/
public class SettingsUtil
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Same as isNullOrEmpty, so text of only spaces is not blank.
	 */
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

	/**	Equality of two strings, with or without case; null equals only null. */
	public static boolean equals(String a, String b, boolean ignoreCase)
	{
		return a == null ? b == null : ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * Ignores case; two nulls are equal.
	 */
	public static boolean textEquals(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	/**	Exact, case-sensitive equality; two nulls are equal. */
	public static boolean equalsText(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Empty text counts as missing and gets the default too.
	 */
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

	public static int getInt(String value, int def)
		throws ParseFailureException
	{
		return parseInt(value, def);
	}

	/**	The number of bytes of the text in UTF-8. */
	public static int octetLength(CharSequence value)
	{
		// Counts bytes, not characters: "é" gives 2.
		return value.toString().getBytes(StandardCharsets.UTF_8).length;
	}

	/**	Splits on a separator string, trimming each part and leaving out empty ones. */
	public static String[] split(String value, String separator)
	{
		List<String> parts = new ArrayList<String>();
		if (value != null)
		{
			int start = 0;
			// Using <= also reads the part after the last separator; start moves past length()
			// only once no separator is left. "a, ,b," gives {"a", "b"}.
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

	public static boolean startsWithIgnoreCase(String value, String prefix)
	{
		// A null value never matches.
		return value != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean contains(String value, String part, boolean ignoreCase)
	{
		return containsText(value, part, ignoreCase);
	}

	/**	Escapes each of the given characters with the escape character. */
	public static String escape(String value, char[] chars, char escapeChar)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			for (char e : chars)
			{
				if (c == e)
				{
					sb.append(escapeChar);
					break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**	JSON-escapes text (quotes and backslashes; with controls, also the control characters); the inverse of unescape. */
	public static String escape(String value, boolean controls)
	{
		// value must not be null. Unlike the other escape, this one has no null check.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (controls && c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String quote(String value)
	{
		// The text is wrapped as is, so quotes inside it are not escaped.
		return "\"" + value + "\"";
	}

	/**	Resolves JSON escapes (including \\uXXXX); with stripQuotes, drops the enclosing quotes first. */
	public static String unescape(String raw, boolean stripQuotes)
	{
		if (raw == null)
		{
			return null;
		}
		// Quotes are stripped only when the text starts with '"' and has at least two characters.
		String text = stripQuotes && raw.length() >= 2 && raw.charAt(0) == '"' ? raw.substring(1, raw.length() - 1) : raw;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A backslash as the last character is kept as it is.
			if (c != '\\' || i + 1 >= text.length())
			{
				sb.append(c);
				continue;
			}
			c = text.charAt(++i);
			switch (c)
			{
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u': sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
				// Any other escaped character, such as \" \\ or \/, stands for itself.
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String toBase64(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static Integer boxInt(int value)
	{
		return Integer.valueOf(value);
	}

	/**	Waits on a lock the caller holds; an interrupt only ends this wait. */
	public static void await(Object lock)
	{
		try
		{
			// The caller must hold lock's monitor, or IllegalMonitorStateException is thrown. A
			// notify, a spurious wakeup or an interrupt all end the wait, so callers recheck their
			// condition after it.
			lock.wait();
		}
		catch (InterruptedException ex)
		{
		}
	}

	public static void notifyAll(Object lock)
	{
		// The caller must hold lock's monitor.
		lock.notifyAll();
	}

	public static boolean areEqual(String a, String b)
	{
		return equalsText(a, b);
	}

	/**	Parses a double; the default stands for text that is not a number. */
	public static double parseDouble(String value, double def)
	{
		return toDouble(value, def);
	}

	/**	Splits on a separator character, trimming the parts and leaving out empty ones. */
	public static String[] split(String value, boolean trim, char separator)
	{
		return split(value, String.valueOf(separator));
	}

	/**	Whether the text is digits, with a fraction and exponent too when allowDecimal. */
	public static boolean isNumeric(String value, boolean allowDecimal)
	{
		// No sign is allowed. "1.", ".5" and "2e-3" match as decimals; "-1" never matches.
		return value != null && value.matches(allowDecimal ? "(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?" : "\\d+");
	}

	/**	Whether the text is a whole number with an optional sign. */
	public static boolean isInteger(String value)
	{
		// The range is not checked, so "99999999999" still counts as an integer.
		return value != null && value.matches("[+-]?\\d+");
	}

	/**	Parses a double; the default stands for text that is not a number. */
	public static double toDouble(String value, double def)
	{
		try
		{
			// Null text throws inside the try and so gives def, just as "abc" does.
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

	/**	Case-insensitive equality of the trimmed texts; two nulls are equal. */
	public static boolean equalsIgnoreCaseTrimmed(String a, String b)
	{
		return a == null || b == null ? a == b : a.trim().equalsIgnoreCase(b.trim());
	}

	public static String replace(String value, String target, String replacement)
	{
		return value == null ? null : value.replace(target, replacement);
	}

	public static int parse(String value, int def)
		throws ParseFailureException
	{
		return parseInt(value, def);
	}

	public static double parse(String value, double def)
		throws ParseFailureException
	{
		try
		{
			// Only null or empty text gives def; text that is not a number throws.
			return isNullOrEmpty(value) ? def : Double.parseDouble(value.trim());
		}
		catch (NumberFormatException ex)
		{
			throw numberError(value);
		}
	}

	public static float parse(String value, float def)
		throws ParseFailureException
	{
		try
		{
			return isNullOrEmpty(value) ? def : Float.parseFloat(value.trim());
		}
		catch (NumberFormatException ex)
		{
			throw numberError(value);
		}
	}

	public static double parse(String value, double def, Locale locale)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : parseNumber(value, locale).doubleValue();
	}

	public static float parse(String value, float def, Locale locale)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : parseNumber(value, locale).floatValue();
	}

	public static int parse(String value, int def, Locale locale)
		throws ParseFailureException
	{
		// parseWhole checks the range before the cast, so the cast never wraps.
		return isNullOrEmpty(value) ? def : (int) parseWhole(value, locale, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public static short parse(String value, short def, Locale locale)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : (short) parseWhole(value, locale, Short.MIN_VALUE, Short.MAX_VALUE);
	}

	public static byte parse(String value, byte def, Locale locale)
		throws ParseFailureException
	{
		return isNullOrEmpty(value) ? def : (byte) parseWhole(value, locale, Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	private static long parseWhole(String value, Locale locale, long min, long max)
		throws ParseFailureException
	{
		Number number = parseNumber(value, locale);
		// This rejects fractions and values out of range. "1.5" fails, and "300" fails for a byte
		// because 300 > 127.
		if (number.doubleValue() % 1 != 0 || number.doubleValue() < min || number.doubleValue() > max)
		{
			throw numberError(value);
		}
		return number.longValue();
	}

	/**	Parses a number in the locale's format; the whole text must be the number. */
	private static Number parseNumber(String value, Locale locale)
		throws ParseFailureException
	{
		String text = value.trim();
		ParsePosition pos = new ParsePosition(0);
		// Grouping follows the locale: "1,234" is 1234 in Locale.US, and "1,5" is 1.5 in
		// Locale.GERMANY.
		Number number = NumberFormat.getInstance(locale).parse(text, pos);
		// NumberFormat.parse stops at the first bad character. Requiring the index at the end
		// rejects "12abc".
		if (number == null || pos.getIndex() != text.length())
		{
			throw numberError(value);
		}
		return number;
	}

	private static ParseFailureException numberError(String value)
	{
		return new ParseFailureException("rsb:StrFormat", "Error parsing number value [" + value + "]");
	}

	public static byte[] decodeBase64(String value)
	{
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
		return Base64.getMimeDecoder().decode(value);
	}

	public static byte[] decodeBase64Url(String value)
	{
		// The URL-safe alphabet uses '-' and '_' in place of '+' and '/'.
		return Base64.getUrlDecoder().decode(value.trim());
	}

	/**	Decodes hex digits, the pairs separated by spaces when spaceSeparated. */
	public static byte[] decodeHex(String value, boolean spaceSeparated)
	{
		// With spaceSeparated, every space is removed; otherwise only the ends are trimmed. "0a
		// ff" gives {0x0a, (byte) 0xff}. An odd digit count throws IllegalArgumentException.
		return HexFormat.of().parseHex(spaceSeparated ? value.replace(" ", "") : value.trim());
	}

	public static byte[] toBytes(String value, Charset charset)
	{
		// A null charset means UTF-8.
		return value.getBytes(charset == null ? StandardCharsets.UTF_8 : charset);
	}

	public static byte[] getBytes(String value, String charsetName)
	{
		return toBytes(value, charsetName);
	}

	public static byte[] encode(String value, Charset charset)
	{
		return toBytes(value, charset);
	}

	/**	Bytes as Base64 text, the default BinaryDataFormat. */
	public static String bytesToString(byte[] value)
	{
		return toBase64(value);
	}

	/**	The bytes of a string in the named charset. */
	public static byte[] toBytes(String value, String charset)
	{
		// An unknown charset name throws UnsupportedCharsetException.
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

	public static boolean containsIgnoreCase(String text, String part)
	{
		return containsText(text, part, true);
	}

	/**	Parses a long, as Long.parseLong does. */
	public static long parseLong(String value)
	{
		return Long.parseLong(value.trim());
	}

	/**	A copy of len bytes from off. */
	public static byte[] slice(byte[] bytes, int off, int len)
	{
		// copyOfRange pads with zero bytes past the array's end: off 2 and len 4 on 4 bytes gives
		// 2 bytes, then 2 zeros.
		return java.util.Arrays.copyOfRange(bytes, off, off + len);
	}

	public static String hexString(byte[] bytes)
	{
		return java.util.HexFormat.of().formatHex(bytes);
	}

	/**	A hex dump, width bytes a line, with the printable ASCII beside it when ascii is set. */
	public static String formatDump(int width, byte[] bytes, int off, int len, boolean ascii)
	{
		StringBuilder sb = new StringBuilder();
		// Offsets in the dump count from off, so with width 16 the lines start at 00000000,
		// 00000010, and so on.
		for (int line = off; line < off + len; line += width)
		{
			int end = Math.min(line + width, off + len);
			// Each byte prints as " xx". Padding to 3 * width keeps the ASCII column aligned on a
			// short last line.
			sb.append(String.format("%08x ", line - off)).append(String.format("%-" + (3 * width) + "s", hexString(slice(bytes, line, end - line)).replaceAll("..", " $0")));
			for (int i = line; ascii && i < end; i++)
			{
				// Bytes are signed, so values of 128 and up are negative here and show as '.' like
				// the other non-printables.
				sb.append(i == line ? "  " : "").append(bytes[i] >= 32 && bytes[i] < 127 ? (char) bytes[i] : '.');
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public static boolean getBoolean(String value, boolean def) throws ParseFailureException
	{
		return parseBoolean(value, def);
	}

	/**	The entries whose name starts with the pattern's prefix ("param:*"), under their name without it. */
	public static java.util.Hashtable filterByPrefix(java.util.Hashtable all, String pattern)
	{
		// Only a trailing '*' is dropped, and the prefix match ignores case: with "param:*", key
		// "Param:x" comes back as "x". Keys that differ only in case collapse into one entry.
		String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
		java.util.Hashtable found = new java.util.Hashtable();
		for (Object key : all.keySet())
		{
			if (key.toString().regionMatches(true, 0, prefix, 0, prefix.length()))
			{
				found.put(key.toString().substring(prefix.length()), all.get(key));
			}
		}
		return found;
	}

	/**	Copies the entries into the map; one already there is replaced only when overwrite is set. */
	public static void copyInto(java.util.Hashtable from, ParamMap to, boolean overwrite)
	{
		for (Object key : from.keySet())
		{
			if (overwrite || to.getParam(key.toString()) == null)
			{
				// Values are stored as their String.valueOf text.
				to.setParam(key.toString(), String.valueOf(from.get(key)));
			}
		}
	}

	/**	The code of a certificate store type, its place in the SSLClientCertType list; -1 if unknown or null. */
	public static int certStoreTypeCode(String type)
	{
		// A type's code is its index in this list, so reordering the list changes every code.
		String[] types = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB",
			"PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_FILE", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "PPKFILE",
			"XMLFILE", "XMLBLOB", "BCFKSFILE", "BCFKSBLOB" };
		for (int i = 0; type != null && i < types.length; i++)
		{
			if (types[i].equalsIgnoreCase(type))
			{
				return i;
			}
		}
		return -1;
	}

	/**	The ASCII text of buf[off, off + len), up to the first NUL. */
	public static String readField(byte[] buf, int off, int len)
	{
		int end = off;
		// Stops at len bytes or at the first 0 byte: {'a','b',0,'c'} with len 4 gives "ab".
		while (end < off + len && buf[end] != 0)
		{
			end++;
		}
		return new String(buf, off, end - off, java.nio.charset.StandardCharsets.US_ASCII);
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
		// An offset past the end gives an empty array. A negative offset throws.
		return java.util.Arrays.copyOfRange(bytes, Math.min(offset, bytes.length), bytes.length);
	}

	/**	A copy of the bytes; null stays null. */
	public static byte[] copyBytes(byte[] bytes)
	{
		return bytes == null ? null : bytes.clone();
	}
}
