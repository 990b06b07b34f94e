package CyriRex;

import java.util.Map;

/**	Names of the 7z method ids. */
class CoderIdNames
{
	private static final Map<Long, String> NAMES = Map.of(0L, "Copy", 3L, "Delta", 0x03030103L, "BCJ",
		0x030101L, "LZMA", 0x21L, "LZMA2", 0x040108L, "Deflate", 0x040109L, "Deflate64", 0x040202L, "BZip2",
		0x030401L, "PPMD", 0x06F10701L, "7zAES");

	/**	The method's name, or its id in hex when unknown. */
	static String getCoderName(long id)
	{
		return NAMES.getOrDefault(id, Long.toHexString(id));
	}
}
