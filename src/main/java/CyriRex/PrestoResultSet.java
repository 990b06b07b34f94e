/*
 * Presents a query's rows as a ResultCursor, passing each call to one PagedResultReader built from
 * the given page, the connection and the settings.
 */
package CyriRex;

/**	A query's rows, read page by page from the server. */
public class PrestoResultSet implements ResultCursor
{
	private final PagedResultReader reader;

	PrestoResultSet(ResultPage page, ConnectionProperties connection, PrestoSettings settings) throws Exception
	{
		reader = new PagedResultReader(page, connection, settings);
	}

	public boolean next() throws Exception
	{
		return reader.next();
	}

	public Object getValue(int index, int sqlType) throws Exception
	{
		return reader.getValue(index, sqlType);
	}

	public int getColumnCount()
	{
		return reader.getColumnCount();
	}

	/**
	 * Returns the reader's update count, not a count of rows read.
	 */
	public int getRowCount() throws Exception
	{
		return reader.getUpdateCount();
	}

	public void close() throws Exception
	{
		reader.close();
	}
}
