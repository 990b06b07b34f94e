package CyriRex;

/**	Raw connection settings, read by name. */
public interface Settings
{
	/**	The setting's text, or null when it is not set. */
	String get(String key);
}
