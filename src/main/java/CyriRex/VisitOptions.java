package CyriRex;

/**	The options of a visit: the query it was started for. */
public class VisitOptions
{
	private final SelectableNode node;

	private VisitOptions(SelectableNode node)
	{
		this.node = node;
	}

	public static VisitOptions forNode(SelectableNode node)
	{
		return new VisitOptions(node);
	}

	public SelectableNode getNode()
	{
		return node;
	}
}
