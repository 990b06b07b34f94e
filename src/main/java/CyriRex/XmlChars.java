/*
 * Tests UTF-16 chars one at a time against the XML name ranges with ':' left out. Either surrogate
 * half passes, so characters beyond U+FFFF pass by their two halves.
 */
package CyriRex;

/**	Character classes of XML 1.0 (fifth edition) names, without ':' (NCName rules). */
class XmlChars
{
	public static boolean isNameStartChar(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'
			|| (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
			|| (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || c == 0x200C || c == 0x200D
			|| (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
			|| (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD)
			|| Character.isSurrogate(c);
	}

	public static boolean isNameChar(char c)
	{
		// Name chars add digits, '-', '.', U+00B7 and the combining ranges to every name-start
		// char.
		return isNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
			|| (c >= 0x300 && c <= 0x36F) || c == 0x203F || c == 0x2040;
	}
}
