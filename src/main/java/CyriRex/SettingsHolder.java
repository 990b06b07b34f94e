package CyriRex;

import java.util.Collections;

/**	The process-wide default settings, read where no connection's properties are at hand. */
public class SettingsHolder
{
	public static ConnectionProperties settings = new ConnectionProperties(Collections.<String, String>emptyMap());
}
