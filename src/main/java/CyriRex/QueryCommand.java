package CyriRex;

/**	An engine command kept as text (local-view DDL): execute plans and runs it, then the command may report its status. */
public abstract class QueryCommand
{
	protected RawStatement statement;
	protected String sqlText;
	protected MetadataStatement connection;
	protected VisitOptions options;
	protected VisitContext context;
	protected int planId;
	protected boolean reportStatus;
	protected StatusReporter statusReporter;

	/**	Sets the command up to run on connection, reporting to reporter when there is one. */
	public void prepare(RawStatement statement, MetadataStatement connection, StatusReporter reporter)
	{
		this.statement = statement;
		this.sqlText = statement.getText();
		this.connection = connection;
		this.statusReporter = reporter;
		this.reportStatus = reporter != null;
	}

	public void execute() throws Exception
	{
		createPlan();
	}

	public abstract QueryResult createPlan() throws Exception;

	protected QueryPlanner getPlanner()
	{
		return new QueryPlanner(connection);
	}
}
