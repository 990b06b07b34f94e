package CyriRex;

/**	A request to plan a statement: the statement, its SQL text, and its parameters and options if any. */
public class QueryRequest
{
	private final BaseStatement statement;
	private final String sql;
	private final ParamBindings parameters;
	private final VisitOptions options;

	public QueryRequest(BaseStatement statement, String sql, ParamBindings parameters, VisitOptions options)
	{
		this.statement = statement;
		this.sql = sql;
		this.parameters = parameters;
		this.options = options;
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
