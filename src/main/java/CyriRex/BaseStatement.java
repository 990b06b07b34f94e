package CyriRex;

/**	A statement node; its TableRef is a query's FROM item or a DML statement's target. */
public abstract class BaseStatement implements Cloneable
{
	private TableRef tableRef;

	public TableRef getTableRef()
	{
		return tableRef;
	}

	public void setTableRef(TableRef tableRef)
	{
		this.tableRef = tableRef;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
