/*
 * Keeps text params in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so "Name" and "NAME"
 * are one key and a later setParam replaces the earlier value.
 */
package CyriRex;

import java.util.Map;
import java.util.TreeMap;

/**	Named text params, names compared without case. */
public class ParamMap
{
	private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String getParam(String name)
	{
		return params.get(name);
	}

	public void setParam(String name, String value)
	{
		params.put(name, value);
	}

	public void clear()
	{
		params.clear();
	}
}
