package CyriRex;

/**	What a plan is made with: the connection, the session and the passes' context and options. */
public class PlanContext
{
	private final MetadataStatement connection;
	private final SessionContext session;
	private final VisitContext context;
	private final VisitOptions options;

	public PlanContext(MetadataStatement connection, SessionContext session, VisitContext context, VisitOptions options)
	{
		this.connection = connection;
		this.session = session;
		this.context = context;
		this.options = options;
	}
}
