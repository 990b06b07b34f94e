package CyriRex;

/**	The options of a visit (the query it was started for is not kept). */
public class VisitOptions
{
	public static VisitOptions forNode(SelectableNode node)
	{
		return new VisitOptions();
	}
}
