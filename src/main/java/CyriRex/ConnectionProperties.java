package CyriRex;

import java.util.Map;
import java.util.TreeMap;

/**	The properties of a connection: text values by name, names compared without case. */
public class ConnectionProperties implements Settings
{
	protected final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public ConnectionProperties(Map<String, String> properties)
	{
		if (properties != null)
		{
			this.properties.putAll(properties);
		}
	}

	public String get(String key)
	{
		return properties.get(key);
	}

	public String getProperty(String name)
	{
		return get(name);
	}

	/**	A boolean property; the default stands for a value that is not set or not a boolean. */
	public boolean getProperty(PropertyKey key, boolean def)
	{
		try
		{
			return SettingsUtil.parseBoolean(get(key.name()), def);
		}
		catch (ParseFailureException ex)
		{
			return def;
		}
	}

	public String getProperty(PropertyKey key, String def)
	{
		return SettingsUtil.orDefault(get(key.name()), def);
	}

	/**	A list property: its value split on ';'. */
	public String[] getProperty(PropertyKey key, String[] def)
	{
		String value = get(key.name());
		return SettingsUtil.isNullOrEmpty(value) ? def : SettingsUtil.split(value, ";");
	}
}
