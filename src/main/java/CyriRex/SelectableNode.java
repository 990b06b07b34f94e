package CyriRex;

/**	A query: a SELECT (SelectNode) or a UNION/INTERSECT/EXCEPT of queries (CompoundNode). */
public abstract class SelectableNode extends BaseStatement implements ExpressionScope
{
	private boolean distinct;
	private NodeList<Expression> selectItems = new NodeList<Expression>();
	private Operand where;
	private NodeList<Operand> groupBy = new NodeList<Operand>();
	private NodeList<Operand> having = new NodeList<Operand>();
	private NodeList<ColumnRef> orderBy = new NodeList<ColumnRef>();
	private Operand limit;
	private Operand offset;
	private OffsetFetch offsetFetch;

	/**	The FROM item; typed as the caller's variable (a TableFunction once isTableFunction() said so). */
	@SuppressWarnings("unchecked")
	public <T extends TableRef> T getFrom()
	{
		return (T) getTableRef();
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	public NodeList<Expression> getSelectItems()
	{
		return selectItems;
	}

	public void setSelectList(NodeList<Expression> items)
	{
		this.selectItems = items;
	}

	public Operand getWhere()
	{
		return where;
	}

	public void setWhere(Operand where)
	{
		this.where = where;
	}

	public NodeList<Operand> getGroupBy()
	{
		return groupBy;
	}

	/**	The HAVING condition as a list of one item, empty without HAVING. */
	public NodeList<Operand> getHaving()
	{
		return having;
	}

	public NodeList<ColumnRef> getOrderBy()
	{
		return orderBy;
	}

	public Operand getLimit()
	{
		return limit;
	}

	public void setLimit(Operand limit)
	{
		this.limit = limit;
	}

	public Operand getOffset()
	{
		return offset;
	}

	public void setOffset(Operand offset)
	{
		this.offset = offset;
	}

	public OffsetFetch getOffsetFetch()
	{
		return offsetFetch;
	}

	public void setOffsetFetch(OffsetFetch offsetFetch)
	{
		this.offsetFetch = offsetFetch;
	}
}
