package CyriRex;

/**	A query used as a value: a scalar subquery, IN (SELECT ...), EXISTS (SELECT ...). */
public class SubqueryOperand extends Expression
{
	private final SelectableNode query;

	public SubqueryOperand(SelectableNode query)
	{
		super(null, null, false);
		this.query = query;
	}

	public SelectableNode getQuery()
	{
		return query;
	}
}
