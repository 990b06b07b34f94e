package CyriRex;

/**	What QueryPlanner runs: a statement and its SQL text. */
public class Plan extends ParsedStatement
{
	public Plan(BaseStatement statement, String sql)
	{
		super(sql, statement);
	}
}
