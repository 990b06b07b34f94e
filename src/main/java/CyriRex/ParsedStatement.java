package CyriRex;

/**	A statement's SQL text with its parsed tree. */
public class ParsedStatement implements Cloneable
{
	private final String sql;
	private final BaseStatement tree;

	public ParsedStatement(String sql, BaseStatement tree)
	{
		this.sql = sql;
		this.tree = tree;
	}

	public String getSql()
	{
		return sql;
	}

	public BaseStatement getTree()
	{
		return tree;
	}

	public StatementType getType()
	{
		if (tree instanceof SelectableNode)
			return StatementType.SELECT;
		if (tree instanceof DmlStatement)
			return StatementType.valueOf(((DmlStatement) tree).getStatementType());
		if (tree instanceof RawStatement)
			return ((RawStatement) tree).getType();
		return StatementType.OTHER;
	}

	/**	The tree of an INSERT, else null. */
	public InsertStatement asInsert()
	{
		return tree instanceof InsertStatement ? (InsertStatement) tree : null;
	}

	/**	The tree of a query, else null. */
	public SelectableNode getSelect()
	{
		return tree instanceof SelectableNode ? (SelectableNode) tree : null;
	}

	@Override
	public Object clone()
	{
		return new ParsedStatement(sql, (BaseStatement) tree.clone());
	}
}
