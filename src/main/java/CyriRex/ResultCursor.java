package CyriRex;

/**	The rows a statement returned. */
public interface ResultCursor
{
	boolean next() throws Exception;

	Object getValue(int index, int sqlType) throws Exception;

	int getColumnCount();

	/**	The update count of a DML statement (its "rows" column), or -1. */
	int getRowCount() throws Exception;

	void close() throws Exception;
}
