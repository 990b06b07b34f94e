package CyriRex;

/**	What a plan is made with (connection, session, the passes' context and options); the planner reads none of it. */
public class PlanContext
{
	public PlanContext(MetadataStatement connection, SessionContext session, VisitContext context, VisitOptions options)
	{
	}
}
