package CyriRex;

/**	The query a rewrite rule works in. */
public class RewriteContext
{
	private final SelectableNode query;

	public RewriteContext(SelectableNode query)
	{
		this.query = query;
	}

	public SelectableNode getQuery()
	{
		return query;
	}
}
