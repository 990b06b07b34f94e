package CyriRex;

/**	SELECT [DISTINCT] items FROM ... WHERE ... GROUP BY ... HAVING ... ORDER BY ... and limits. */
public class SelectNode extends SelectableNode
{
	public SelectNode(ExpressionScope parentScope)
	{
	}
}
