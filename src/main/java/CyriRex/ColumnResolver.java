/*
 * Finds a column's metadata from its catalog, schema, table and column names.
 */
package CyriRex;

public interface ColumnResolver {
	public ColumnInfo findColumn(String catalog, String schema, String table,
			String column) throws Exception;
}
