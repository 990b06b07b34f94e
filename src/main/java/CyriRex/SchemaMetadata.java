/*
 * Metadata source that lists a table's columns, tests whether a table exists in a catalog, and
 * maps a name to a table name or a resolved name. Each call may fail with an I/O or parse error.
 */
package CyriRex;

import java.io.IOException;

public interface SchemaMetadata extends MetadataSource
{
	ColumnInfo[] listColumns(String catalog, String schema, String name)
		throws IOException, ParseFailureException;

	public boolean hasTable(String catalog, String name)
		throws IOException, ParseFailureException;

	public String getTableName(String catalog, String name)
		throws IOException, ParseFailureException;

	public String resolveName(String name)
		throws IOException, ParseFailureException;
}
