package CyriRex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**	Collects catalog rows in the order its compare gives. */
public abstract class MetaRowComparator implements Comparator<Object>
{
	protected final List<Object> rows;

	protected MetaRowComparator(Object[] rows)
	{
		this.rows = new ArrayList<Object>(Arrays.asList(rows));
	}

	/**	Puts a row in its place. */
	public void add(Object row)
	{
		int i = Collections.binarySearch(rows, row, this);
		rows.add(i < 0 ? -i - 1 : i + 1, row);
	}

	/**	Nulls first, then case-insensitive order. */
	protected static int compareStrings(String a, String b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		return a.compareToIgnoreCase(b);
	}

	protected abstract String getField(Object row, String fieldName);

	protected abstract String getKey(Object row);
}
