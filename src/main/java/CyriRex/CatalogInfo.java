/*
 * Holds one catalog row in two public final fields, name and extra.
 */
package CyriRex;

/**	A catalog row. */
public class CatalogInfo
{
	public final String catalogName;
	public final Object extra;

	public CatalogInfo(String catalogName, Object extra)
	{
		this.catalogName = catalogName;
		this.extra = extra;
	}
}
