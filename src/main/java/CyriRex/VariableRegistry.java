package CyriRex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**	The session variables, by name with or without @ and in any case: each a value and whether it is active. */
public class VariableRegistry
{
	private static final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private static final Map<String, Boolean> active = new ConcurrentHashMap<String, Boolean>();

	private static String key(String name)
	{
		return (name.startsWith("@") ? name.substring(1) : name).toLowerCase();
	}

	/**	Sets a variable's value and makes it active. */
	public static void set(String name, String value)
	{
		values.put(key(name), value);
		active.put(key(name), Boolean.TRUE);
	}

	public static void setActive(String name, boolean isActive)
	{
		if (values.containsKey(key(name)))
			active.put(key(name), Boolean.valueOf(isActive));
	}

	/**	The value of an active variable, else null. */
	public static String get(String name)
	{
		return Boolean.TRUE.equals(active.get(key(name))) ? values.get(key(name)) : null;
	}
}
