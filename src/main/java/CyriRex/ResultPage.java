package CyriRex;

import java.util.List;

/**	One page of a Presto query result: rows as text, columns, the next page's URI, the state and the error. */
class ResultPage
{
	public final List<String[]> rows;
	public final List<PrestoColumn> columns;
	public final String nextUri;
	public final String state;
	public final String errorId;
	public final String errorName;
	public final String errorDetail;

	ResultPage(List<String[]> rows, List<PrestoColumn> columns, String nextUri, String state, String errorCode,
		String errorName, String errorMessage)
	{
		this.rows = rows;
		this.columns = columns;
		this.nextUri = nextUri;
		this.state = state;
		this.errorId = errorCode;
		this.errorName = errorName;
		this.errorDetail = errorMessage;
	}
}
