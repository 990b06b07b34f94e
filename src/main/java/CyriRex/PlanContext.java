package CyriRex;

/**	What a plan is made with: the connection, the session and the passes' context and options (none read yet). */
public class PlanContext
{
	public PlanContext(MetadataStatement connection, SessionContext session, VisitContext context, VisitOptions options)
	{
	}
}
