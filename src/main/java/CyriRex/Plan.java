package CyriRex;

/**	What QueryPlanner runs: a statement and its SQL text. */
public class Plan
{
	private final BaseStatement statement;
	private final String sql;

	public Plan(BaseStatement statement, String sql)
	{
		this.statement = statement;
		this.sql = sql;
	}

	public BaseStatement getStatement()
	{
		return statement;
	}

	public String getSql()
	{
		return sql;
	}
}
