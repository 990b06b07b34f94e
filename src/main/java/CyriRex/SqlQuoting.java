package CyriRex;

/**	SQL string quoting. */
public class SqlQuoting
{
	/**	Appends s in single quotes, doubling the quotes inside. */
	public static void appendQuoted(StringBuilder sb, String s)
	{
		sb.append('\'').append(s.replace("'", "''")).append('\'');
	}
}
