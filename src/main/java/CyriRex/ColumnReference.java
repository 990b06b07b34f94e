package CyriRex;

/**	A column (or other bare name) with an optional table qualifier. */
public class ColumnReference extends Expression
{
	private final String tableName;
	private final DataType dataType;
	private final Object origin;

	public ColumnReference(String name)
	{
		this(name, null, null, false, null, null);
	}

	public ColumnReference(String name, String alias, String tableName, boolean quoted, DataType dataType, Object origin)
	{
		super(name, alias, quoted);
		this.tableName = tableName;
		this.dataType = dataType;
		this.origin = origin;
	}

	/**	The qualifier (table, or schema.table), or null. */
	public String getTableName()
	{
		return tableName;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public Object getOrigin()
	{
		return origin;
	}
}
