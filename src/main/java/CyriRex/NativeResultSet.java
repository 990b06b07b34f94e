package CyriRex;

/**	The handle of SELECT * FROM NativeQuery('...'): the inner text, run as the server's own SQL. */
public class NativeResultSet extends StatementHandle
{
	/**
	 * Only the result spec reaches the base handle.
	 */
	public NativeResultSet(ConnectionProperties connection, ResultSpec spec)
	{
		super(spec);
	}
}
