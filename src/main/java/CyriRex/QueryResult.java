package CyriRex;

/**	What running a plan gave: the result cursor, if any, and the count of rows affected. */
public class QueryResult
{
	private final ResultCursor cursor;
	private final int count;

	public QueryResult(ResultCursor cursor, int count)
	{
		this.cursor = cursor;
		this.count = count;
	}

	public ResultCursor getCursor()
	{
		return cursor;
	}

	public int getCount()
	{
		return count;
	}
}
