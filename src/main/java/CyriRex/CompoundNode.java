package CyriRex;

/**	left UNION [ALL] / INTERSECT / EXCEPT right; ORDER BY and limits apply to the whole. */
public class CompoundNode extends SelectableNode
{
	private final SelectableNode left;
	private final String operator;
	private final SelectableNode right;

	public CompoundNode(SelectableNode left, String operator, SelectableNode right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public SelectableNode getLeft()
	{
		return left;
	}

	public String getOperator()
	{
		return operator;
	}

	public SelectableNode getRight()
	{
		return right;
	}
}
