package CyriRex;

/**	A request to plan a statement: the statement, its SQL text and its parameters. */
public class QueryRequest extends Plan
{
	private final ParamBindings parameters;

	public QueryRequest(BaseStatement statement, String sql, ParamBindings parameters, VisitOptions options)
	{
		super(statement, sql);
		this.parameters = parameters;
	}

	public ParamBindings getParameters()
	{
		return parameters;
	}
}
