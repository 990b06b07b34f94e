package CyriRex;

/**	Variable-name lookups. */
public class VariableNames
{
	/**	The value of the active variable @name, else the name without its @. */
	public static String resolve(String name)
	{
		String value = VariableRegistry.get(name);
		return value != null ? value : name.substring(1);
	}
}
