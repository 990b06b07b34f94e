package CyriRex;

/**
 * Holds a batch size together with the row expressions of the batch.
 */
public class RowBatch
{
	private final int batchSize;
	private final NodeList<Expression> rows;

	/**
	 * Starts with an empty row list. The size is stored and never checked against the row count.
	 */
	public RowBatch(int size)
	{
		this(size, new NodeList<Expression>());
	}

	public RowBatch(int size, NodeList<Expression> rowList)
	{
		batchSize = size;
		rows = rowList;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

	public NodeList<Expression> getRows()
	{
		return rows;
	}
}
