package CyriRex;

/**	What a statement handle runs: SQL text, parsed on first use, or sent to the server as is when direct. */
public class StatementPlan
{
	private final String sql;
	private final boolean direct;

	StatementPlan(String sql, boolean direct)
	{
		this.sql = sql;
		this.direct = direct;
	}

	public boolean isDirect()
	{
		return direct;
	}

	/**	The statement parsed anew (binding its parameters changes the tree); a direct plan keeps only its text. */
	public ParsedStatement getStatement() throws Exception
	{
		return direct ? new ParsedStatement(sql, null) : new StatementFactory(SqlDialect.INSTANCE).parse(sql);
	}

	/**	The query's tree when the text parses as a query, else null. */
	public SelectableNode getSelect()
	{
		try
		{
			return getStatement().getSelect();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public Builder getBuilder()
	{
		return new Builder(sql, direct);
	}

	public static class Builder
	{
		private final String sql;
		private boolean direct;

		Builder(String sql, boolean direct)
		{
			this.sql = sql;
			this.direct = direct;
		}

		public Builder setDirect(boolean direct)
		{
			this.direct = direct;
			return this;
		}

		public StatementPlan build()
		{
			return new StatementPlan(sql, direct);
		}
	}
}
