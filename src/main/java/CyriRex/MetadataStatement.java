/*
 * The contract a connection offers for catalog listings, statements and batches. Listing methods
 * take catalog, schema and name filters and return arrays of info objects. createHandle returns
 * the StatementHandle that getTypeInfo, executeQuery, addBatch and releaseHandle take. Batches are
 * filled by addBatch, emptied by clearBatch and run by executeBatch; getUpdateCount and
 * getBatchError are read per index, and getBatchSize gives the count.
 */
package CyriRex;

/**	Catalog listings, statements and batches of a connection. */
public interface MetadataStatement
{
	CatalogInfo[] getCatalogs() throws Exception;

	SchemaInfo[] getSchemas(String catalog) throws Exception;

	TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception;

	ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception;

	PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

	IndexInfo[] getIndexInfo(String catalog, String schema, String table, int mode) throws Exception;

	ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schema, String procedureName) throws Exception;

	ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedureName) throws Exception;

	ProcedureInfo[] getFunctions(String catalog, String schema, String functionName) throws Exception;

	ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String functionName) throws Exception;

	StatementHandle createHandle(ResultSpec spec) throws Exception;

	TypeInfo getTypeInfo(StatementHandle handle) throws Exception;

	/**
	 * args carries the values bound to the statement's parameters.
	 */
	ResultCursor executeQuery(StatementHandle handle, ParamBindings args, int reserved) throws Exception;

	void releaseHandle(StatementHandle handle) throws Exception;

	void addBatch(StatementHandle handle, ParsedStatement statement) throws Exception;

	/**
	 * Like the overload above, but also with values for the statement's parameters.
	 */
	void addBatch(StatementHandle handle, ParsedStatement statement, ParamBindings args) throws Exception;

	void clearBatch() throws Exception;

	int[] executeBatch() throws Exception;

	int getUpdateCount(int index);

	Exception getBatchError(int index);

	int getBatchSize();

	/**	The counts of statement kinds run, when the connection tracks usage; else null. */
	default java.util.Map<String, Integer> getTracker()
	{
		// Implementations that do not override this report no tracker.
		return null;
	}
}
