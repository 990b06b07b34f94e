package CyriRex;

/**	The criteria of a query (WHERE, HAVING) or of an UPDATE/DELETE (WHERE), read and replaced alike. */
public class StatementWrapper
{
	private final BaseStatement statement;

	public StatementWrapper(BaseStatement statement)
	{
		this.statement = statement;
	}

	/**	WHERE (or null) followed by HAVING. */
	public NodeList<Operand> getCriteria()
	{
		NodeList<Operand> criteria = new NodeList<Operand>();
		if (statement instanceof SelectableNode)
		{
			criteria.add(((SelectableNode) statement).getWhere());
			criteria.addAll(((SelectableNode) statement).getHaving());
		}
		else if (statement instanceof DmlStatement)
			criteria.add(((DmlStatement) statement).getWhere());
		return criteria;
	}

	/**	Puts criteria back, in the order getCriteria gave them. */
	public void setCriteria(NodeList<Operand> criteria)
	{
		if (statement instanceof SelectableNode)
		{
			SelectableNode query = (SelectableNode) statement;
			query.setWhere(criteria.get(0));
			for (int i = 1; i < criteria.size(); i++)
				query.getHaving().set(i - 1, criteria.get(i));
		}
		else if (statement instanceof DmlStatement)
			((DmlStatement) statement).setWhere(criteria.get(0));
	}
}
