package CyriRex;

class CompressionSettings
{
	/** Codec name. */
	String codec = "LZMA";
	
	/** Major version. */
	int majorVersion = 1;
	
	/** Minor version. */
	int minorVersion = 1;
	
	/** Codec internal id. */
	long key = 0x00030101L;
	
	/** Encoding payload, if any. */
	byte[] payload = Constants.EMPTY;
	
	/** Retrieves codec settings object for specified id. */
	public static CompressionSettings forKey(long key)
	{
		// Only key and codec come from the id; versions and payload keep their field defaults.
		CompressionSettings settings = new CompressionSettings();
		settings.key = key;
		settings.codec = CoderIdNames.getCoderName(key);
		return settings;
	}
}
