/*
 * Represents the select item star as an Expression with text "*", keeping any qualifying table
 * name.
 */
package CyriRex;

/**	The select item * or t.*. */
public class Wildcard extends Expression
{
	private final String tableName;

	public Wildcard(String tableName)
	{
		super("*", null, false);
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}
}
