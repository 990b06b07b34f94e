package CyriRex;

/**	A FROM table seen as an expression, for SqlRewriter: its identifier, alias, column list, condition and options. */
public class TableExpression extends Expression
{
	private final TableIdentifier table;
	private final NodeList<Expression> columns;
	private final Operand condition;
	private final String options;

	public TableExpression(TableIdentifier table, String alias, NodeList<Expression> columns, Operand condition, String options)
	{
		super(table.getName(), alias, false);
		this.table = table;
		this.columns = columns;
		this.condition = condition;
		this.options = options;
	}

	public TableIdentifier getTable()
	{
		return table;
	}

	public NodeList<Expression> getColumns()
	{
		return columns;
	}

	public Operand getCondition()
	{
		return condition;
	}

	public String getOptions()
	{
		return options;
	}
}
