package CyriRex;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**	A named bag of attributes, each with one or more values, that falls back to a base item. Names are case-insensitive. */
public class ScriptItem
{
	private ScriptItem base = null;
	private final Map<String, Vector<String>> attributes = new TreeMap<String, Vector<String>>(String.CASE_INSENSITIVE_ORDER);

	/**	The name is the key the context keeps the item under; the item does not keep it. */
	public void setName(String name)
	{
	}

	public void setBase(ScriptItem base)
	{
		this.base = base;
	}

	/**	Sets the attribute to one value. */
	public void setAttribute(String name, String value)
	{
		attributes.put(name, new Vector<String>());
		addAttribute(name, value);
	}

	/**	Adds a value to the attribute. */
	public void addAttribute(String name, String value)
	{
		attributes.computeIfAbsent(name, k -> new Vector<String>()).add(value);
	}

	public void clear()
	{
		attributes.clear();
	}

	/**
		The attribute names matching pattern: "*" (all), "prefix*", or "@ns" (the names "ns:..."); with recurse, the base
		item's names too.
	*/
	public Vector getAttributeNames(String pattern, boolean recurse)
	{
		String prefix = (pattern.startsWith("@") ? pattern.substring(1) + ":" : pattern.replace("*", "")).toLowerCase();
		Vector<String> names = recurse && base != null ? base.getAttributeNames(pattern, true) : new Vector<String>();
		for (String n : attributes.keySet())
		{
			if (n.toLowerCase().startsWith(prefix) && !names.contains(n))
			{
				names.add(n);
			}
		}
		return names;
	}

	/**	The attribute's values, or null when it has none; inherit looks in the base item too. */
	public Vector getAttributeValues(String name, boolean inherit)
	{
		Vector<String> values = attributes.get(name);
		if (values == null && inherit && base != null)
		{
			return base.getAttributeValues(name, true);
		}
		return values == null ? null : new Vector<String>(values);
	}

	public ScriptItem getRootNode()
	{
		return this;
	}
}
