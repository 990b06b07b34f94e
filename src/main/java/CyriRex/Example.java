package CyriRex;

/**
	The host's part, and no more: connects with the connection string in args[0], runs the SQL in args[1] (and in each
	argument after it, in turn), prints each row (values tab-separated) and the status that a command reports, and closes.
*/
public class Example
{
	public static void main(String[] args) throws Exception
	{
		ConnectionProperties connection = new ConnectionProperties(args[0]);
		PrestoStatementImpl statement = new PrestoStatementImpl(connection, null);
		statement.setupConnection();
		statement.setStatusReporter((code, status) -> System.out.println(code + " " + status));
		try
		{
			for (int n = 1; n < args.length; n++)
			{
				StatementHandle handle = statement.createHandle(new ResultSpec(new Identifier(args[n]), null, null, 0));
				ResultCursor cursor = statement.executeQuery(handle, null, 0);
				try
				{
					while (cursor.next())
					{
						StringBuilder row = new StringBuilder();
						for (int i = 0; i < cursor.getColumnCount(); i++)
						{
							row.append(i > 0 ? "\t" : "").append(cursor.getValue(i, java.sql.Types.VARCHAR));
						}
						System.out.println(row);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		finally
		{
			statement.close();
		}
	}
}
