package CyriRex;

import java.util.TreeMap;

/**	The attributes of a node by name, case-insensitive. */
class AttributeMap extends TreeMap<String, AttributeValue>
{
	AttributeMap()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
