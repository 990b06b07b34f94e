package CyriRex;

/**	A prepared statement of a connection: the plan it runs. */
public abstract class StatementHandle
{
	private StatementPlan query;

	protected StatementHandle(ResultSpec spec)
	{
		query = spec.getQuery();
	}

	public StatementPlan getQuery()
	{
		return query;
	}

	public void setQuery(StatementPlan query)
	{
		this.query = query;
	}

	public StatementPlan getPlan()
	{
		return query;
	}

	/**	Whether the text goes to the server as it is. */
	public boolean isPassthrough()
	{
		return query.isDirect();
	}
}
