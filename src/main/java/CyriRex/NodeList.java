package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**	The list type of the SQL tree: select items, arguments, value rows. */
public class NodeList<T> extends ArrayList<T>
{
	public NodeList()
	{
	}

	/**	A list of the given items. */
	@SafeVarargs
	public static <T> NodeList<T> of(T... items)
	{
		NodeList<T> list = new NodeList<T>();
		java.util.Collections.addAll(list, items);
		return list;
	}

	/**	The list's items (a table function's argument values). */
	public List<T> getValues()
	{
		return this;
	}
}
