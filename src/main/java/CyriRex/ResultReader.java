package CyriRex;

/**	Reads the rows of a result, one at a time. */
public interface ResultReader
{
	boolean previous() throws Exception;

	boolean next() throws Exception;

	boolean moveToRow(int index) throws Exception;

	void close() throws Exception;

	ColumnMetadata[] getColumns() throws Exception;

	Object getValue(int index) throws Exception;

	Object getValue(int index, int sqlType) throws Exception;

	int getColumnCount();

	int getUpdateCount() throws Exception;

	void setDiagnostics(Diagnostics diag);
}
