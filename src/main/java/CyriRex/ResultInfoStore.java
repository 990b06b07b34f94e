package CyriRex;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**	The result-information tables a session holds, by name; initialize creates LastResultInfo. */
public class ResultInfoStore
{
	private final Set<String> tables = ConcurrentHashMap.newKeySet();

	public boolean contains(String name)
	{
		return tables.contains(name);
	}

	public void initialize()
	{
		tables.add("LastResultInfo");
	}
}
