package CyriRex;

import java.util.regex.Pattern;

/**	Helpers of the script tags. */
class ScriptUtils
{
	static String quoteRegex(String text)
	{
		return Pattern.quote(text);
	}

	static boolean isNumber(String text)
	{
		return NumberUtils.tryParseInt(text.trim(), new int[1]);
	}

	static int toInt(String text)
	{
		int[] value = new int[1];
		NumberUtils.tryParseInt(text.trim(), value);
		return value[0];
	}

	/**	The item's attribute of that name, or null when the item has none. */
	static SchemaNode findNode(String name, ScriptItem root)
	{
		return root != null && root.getAttributeValues(name, true) != null ? new SchemaNode(name) : null;
	}
}
