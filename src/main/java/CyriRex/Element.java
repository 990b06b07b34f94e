package CyriRex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**	An open element of a parsed XML stream: its qualified name, attributes, xmlns bindings and whether a filter marked it. */
class Element
{
	private String name = "";
	/**
	 * Keeps attributes in the order they were added; adding a name again replaces its value but
	 * keeps its place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, String> namespaces = new HashMap<String, String>();
	private boolean marked = false;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	/**	Copies the attribute's value into value; false when there is no such attribute. */
	public boolean getAttribute(String name, TextBuilder value)
	{
		String v = attributes.get(name);
		if (v != null)
		{
			value.setText(v);
		}
		return v != null;
	}

	/**	Adds the names as attributes with an empty value; keep leaves the ones already set. */
	public void addAttributes(StringVector names, boolean keep)
	{
		for (String n : names)
		{
			// Without keep, an attribute that already has a value is reset to empty.
			if (!keep || !attributes.containsKey(n))
			{
				attributes.put(n, "");
			}
		}
	}

	/**	Binds the prefix that an "xmlns" or "xmlns:p" attribute name declares. */
	public void addNamespace(String attrName, String uri)
	{
		int colon = attrName.indexOf(':');
		// A plain "xmlns" binds the default namespace under the empty prefix, and "xmlns:p" binds
		// "p". A later declaration of the same prefix replaces the earlier one.
		namespaces.put(colon < 0 ? "" : attrName.substring(colon + 1), uri);
	}

	/**	Copies the URI bound to the prefix on this element into uri; false when it binds none. */
	public boolean findNamespace(String prefix, TextBuilder uri)
	{
		String v = namespaces.get(prefix);
		if (v != null)
		{
			uri.setText(v);
		}
		return v != null;
	}

	public void setMarked(boolean marked)
	{
		this.marked = marked;
	}

	public boolean isMarked()
	{
		return marked;
	}
}
