package CyriRex;

/**
	INSERT, UPDATE or DELETE: the target (getTableRef), INSERT's columns with its VALUES rows or source
	query, UPDATE's SET assignments, and the WHERE of UPDATE/DELETE.
*/
public class DmlStatement extends BaseStatement
{
	protected String statementType;
	protected StatementFactory factory;
	private NodeList<Expression> columns = new NodeList<Expression>();
	private NodeList<Operand[]> valueRows = new NodeList<Operand[]>();
	private SelectableNode source;
	private NodeList<Condition> assignments = new NodeList<Condition>();
	private Operand where;

	public DmlStatement(StatementFactory factory)
	{
		this.factory = factory;
	}

	/**	Reads the statement from its source with the factory's parser. */
	public DmlStatement(StatementSource source, StatementFactory factory) throws Exception
	{
		this(factory);
		factory.readDml(this, source);
	}

	public String getStatementType()
	{
		return statementType;
	}

	public NodeList<Expression> getColumns()
	{
		return columns;
	}

	public NodeList<Operand[]> getValueRows()
	{
		return valueRows;
	}

	public void setValueRows(NodeList<Operand[]> rows)
	{
		this.valueRows = rows;
	}

	public SelectableNode getSource()
	{
		return source;
	}

	public void setSource(SelectableNode source)
	{
		this.source = source;
	}

	/**	UPDATE's SET items, each column = value. */
	public NodeList<Condition> getAssignments()
	{
		return assignments;
	}

	public Operand getWhere()
	{
		return where;
	}

	public void setWhere(Operand where)
	{
		this.where = where;
	}

	/**
	 * Gives this statement its own column, row and assignment lists holding the same elements as
	 * other's. The table reference, source query and WHERE are shared, so a change inside one of
	 * those nodes shows in both statements.
	 */
	public void copyFrom(DmlStatement other)
	{
		statementType = other.statementType;
		factory = other.factory;
		setTableRef(other.getTableRef());
		columns = new NodeList<Expression>();
		columns.addAll(other.columns);
		valueRows = new NodeList<Operand[]>();
		valueRows.addAll(other.valueRows);
		source = other.source;
		assignments = new NodeList<Condition>();
		assignments.addAll(other.assignments);
		where = other.where;
	}

	@Override
	public Object clone()
	{
		// The one-argument constructor reads no statement source; copyFrom then sets every field.
		DmlStatement copy = new DmlStatement(factory);
		copy.copyFrom(this);
		return copy;
	}
}
