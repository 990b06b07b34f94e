package CyriRex;

/**	A request to plan a statement: the statement, its SQL text, and its parameters and options if any. */
public class QueryRequest
{
	private final BaseStatement statement;
	private final String sql;
	private final ParamBindings parameters;

	public QueryRequest(BaseStatement statement, String sql, ParamBindings parameters, VisitOptions options)
	{
		this.statement = statement;
		this.sql = sql;
		this.parameters = parameters;
	}

	public BaseStatement getStatement()
	{
		return statement;
	}

	public String getSql()
	{
		return sql;
	}

	public ParamBindings getParameters()
	{
		return parameters;
	}
}
