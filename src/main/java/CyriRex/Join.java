package CyriRex;

/**	A link of a FROM item's join chain; the joined table carries the next link. */
public class Join
{
	private final String joinType;
	private final TableRef table;
	private final Operand condition;
	private final NodeList<Expression> using;
	private final String hints;

	/**	joinType: "JOIN", "LEFT JOIN", ..., "CROSS JOIN" or "," for a comma join. */
	public Join(String joinType, TableRef table, Operand condition, NodeList<Expression> using, String hints)
	{
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
		this.using = using;
		this.hints = hints;
	}

	public String getJoinType()
	{
		return joinType;
	}

	public TableRef getTable()
	{
		return table;
	}

	public Operand getCondition()
	{
		return condition;
	}

	public NodeList<Expression> getUsing()
	{
		return using;
	}

	public String getHints()
	{
		return hints;
	}
}
