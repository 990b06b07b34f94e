/*
 * Static pass-throughs to Map.put and Map.get on raw maps, returning their results.
 */
package CyriRex;

import java.util.Map;

/**	Map helpers. */
class MapUtil
{
	static Object put(Map map, Object key, Object value)
	{
		return map.put(key, value);
	}

	static Object get(Map map, Object key)
	{
		return map.get(key);
	}
}
