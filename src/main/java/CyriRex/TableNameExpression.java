package CyriRex;

/**	A FROM table given by its name alone. */
public class TableNameExpression extends TableExpression
{
	public TableNameExpression(TableIdentifier table)
	{
		super(table, null, null, null, null);
	}
}
