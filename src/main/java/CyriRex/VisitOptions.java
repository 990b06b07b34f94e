package CyriRex;

/**	The options of a visit. */
public class VisitOptions
{
	public static VisitOptions forNode(SelectableNode node)
	{
		return new VisitOptions();
	}
}
