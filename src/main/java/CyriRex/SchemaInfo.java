/*
 * Holds one schema's catalog name, schema name and an extra value, all fixed when built.
 */
package CyriRex;

/**	A schema row. */
public class SchemaInfo
{
	public final String catalogName;
	public final String schemaName;
	public final Object extra;

	public SchemaInfo(String catalogName, String schemaName, Object extra)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.extra = extra;
	}
}
