package CyriRex;

/**	Name tests. */
public class IdentifierUtil
{
	/**	Whether a table name is a variable: @name. */
	public static boolean isVariable(String name)
	{
		return name != null && name.length() > 1 && name.charAt(0) == '@';
	}
}
