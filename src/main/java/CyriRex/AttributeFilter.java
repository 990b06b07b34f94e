package CyriRex;

import java.util.Map;
import java.util.WeakHashMap;

/**
	One element filter of NamespaceTracker: a ConfigPathParser step ("name", "p:name", "name[n]", "name[@k='v']", "@k=v")
	with a MatchState per parent element, which counts the children for "name[n]".
*/
class AttributeFilter
{
	private final ConfigPathParser criteria = new ConfigPathParser();
	private final Map<Element, MatchState> states = new WeakHashMap<Element, MatchState>();
	private MatchState current = null;
	private String key = "";

	public void parse(String text)
	{
		key = text;
		criteria.parse(text);
	}

	/**	Counts the element among its parent's children. */
	public void update(Element parent, Element element)
	{
		current = states.get(parent);
		if (current == null)
		{
			current = new MatchState();
			current.addPattern(criteria.getPattern());
			states.put(parent, current);
		}
		current.setTable(element);
	}

	public boolean matches(Element element)
	{
		return current != null && current.matches(element, criteria);
	}

	public String getKey()
	{
		return key;
	}
}
