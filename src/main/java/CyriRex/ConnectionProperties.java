package CyriRex;

import java.util.Map;
import java.util.TreeMap;

/**	The properties of a connection: text values by name, names compared without case. */
public class ConnectionProperties implements Settings, ConnectionHandle
{
	protected final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public ConnectionProperties(Map<String, String> properties)
	{
		this.properties.putAll(properties);
	}

	/**	Properties from a connection string: Name=value pairs split by ';', e.g. Server=127.0.0.1;Port=8080. */
	public ConnectionProperties(String connectionString)
	{
		for (String pair : SettingsUtil.split(connectionString, ";"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				properties.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public String get(String key)
	{
		return properties.get(key);
	}

	public void put(String name, String value)
	{
		properties.put(name, value);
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

	/**	A property's value, else its default from the Presto property catalogue, else null. */
	public String getString(String name)
	{
		String value = get(name);
		return value != null ? value : SettingsUtil.orDefault(defaults().get(name), null);
	}

	public int getInt(String name, int def)
	{
		try
		{
			return SettingsUtil.parseInt(getString(name), def);
		}
		catch (ParseFailureException ex)
		{
			return def;
		}
	}

	public boolean getBoolean(String name, boolean def)
	{
		try
		{
			return SettingsUtil.parseBoolean(getString(name), def);
		}
		catch (ParseFailureException ex)
		{
			return def;
		}
	}

	/**	Writes a log line to standard error when its level is within Verbosity (default 1). */
	public void log(int level, LogLevel kind, String message)
	{
		if (level <= getInt("Verbosity", 1))
		{
			System.err.println("[" + kind + "] " + message);
		}
	}

	public SqlDialect getDialect()
	{
		return SqlDialect.INSTANCE;
	}

	/**	Converts the server's values, as the connection's settings say. */
	public ValueConverter getValueConverter()
	{
		return DefaultValueConverter.fromServerProperties(this);
	}

	public ClientInfo getClientInfo()
	{
		return new ClientInfo(getString("UserAgent"));
	}

	private static Map<String, String> catalogue;

	/**	The defaults of PrestoConnectionProperties by name. */
	private static synchronized Map<String, String> defaults()
	{
		if (catalogue == null)
		{
			catalogue = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			String[] p = PrestoConnectionProperties.INSTANCE.getConnectionProperties();
			for (int i = 0; i + 3 < p.length; i += 19)
			{
				catalogue.put(p[i], p[i + 3]);
			}
		}
		return catalogue;
	}
}
