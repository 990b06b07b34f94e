package CyriRex;

/**	The handle of an ordinary statement; with QueryPassthrough its text is sent as it is, unparsed. */
public class PlainStatementHandle extends StatementHandle
{
	public PlainStatementHandle(ConnectionProperties connection, ResultSpec spec)
	{
		super(spec);
		setQuery(getQuery().getBuilder().setDirect(connection.getBoolean("QueryPassthrough", false)).build());
	}
}
