/*
 * Holds one table's catalog, schema, name, type, remarks and read-only flag, plus an untyped owner
 * and extra value, in public final fields that only the constructor sets.
 */
package CyriRex;

/**	A table row. */
public class TableInfo
{
	public final String catalogName;
	public final String schemaName;
	public final String tableName;
	public final String tableType;
	public final Object owner;
	public final String remarks;
	public final boolean readOnly;
	public final Object extra;

	/**
	 * Stores each argument as given, nulls included, with no checks.
	 */
	public TableInfo(String catalogName, String schemaName, String tableName, String tableType, Object owner,
		String remarks, boolean readOnly, Object extra)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.tableType = tableType;
		this.owner = owner;
		this.remarks = remarks;
		this.readOnly = readOnly;
		this.extra = extra;
	}
}
