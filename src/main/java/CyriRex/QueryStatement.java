package CyriRex;

import java.util.Map;

/**	An engine statement kept as text (TRUNCATE, RESET, ...), run with its connection, session and parameters through a planner. */
public abstract class QueryStatement
{
	protected RawStatement statement;
	protected MetadataStatement connection;
	protected SessionContext session;
	protected VisitContext context;
	protected ParamBindings parameters;
	protected String statementType;
	protected Plan plan;
	protected boolean trackingEnabled;
	protected Capabilities capabilities = new Capabilities("truncate");

	/**	Sets the statement up to run on connection. */
	public void prepare(RawStatement statement, MetadataStatement connection, SessionContext session, ParamBindings parameters)
	{
		this.statement = statement;
		this.connection = connection;
		this.session = session;
		this.parameters = parameters;
		this.statementType = statement.getText().trim().split("\\s+")[0].toUpperCase();
	}

	public abstract QueryResult execute() throws Exception;

	public void validate() throws Exception
	{
	}

	protected void reset() throws Exception
	{
	}

	protected QueryResult process(QueryResult result) throws Exception
	{
		return result;
	}

	protected QueryPlanner getPlanner()
	{
		return new QueryPlanner(connection);
	}

	protected Plan createPlan(QueryPlanner planner, PlanContext context)
	{
		return new Plan(statement, statement.getText());
	}

	/**	Counts uses of a statement kind on the connection's tracker. */
	protected void track(int count, String kind)
	{
		Map<String, Integer> tracker = connection.getTracker();
		tracker.put(kind, tracker.containsKey(kind) ? tracker.get(kind) + count : count);
	}
}
