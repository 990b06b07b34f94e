package CyriRex;

/**	Builds the QueryResult of a statement run in a context. */
public class StatementResultBuilder
{
	private final ResultCursor cursor;
	private int count = -1;

	public StatementResultBuilder(VisitContext context, ResultCursor cursor)
	{
		this.cursor = cursor;
	}

	public StatementResultBuilder withCount(int count)
	{
		this.count = count;
		return this;
	}

	public QueryResult build()
	{
		return new QueryResult(cursor, count);
	}
}
