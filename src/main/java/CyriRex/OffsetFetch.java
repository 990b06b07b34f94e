package CyriRex;

/**	OFFSET n ROW[S] [FETCH FIRST|NEXT m ROW[S] ONLY]. */
public class OffsetFetch
{
	private final Operand offset;
	private final boolean offsetRows;
	private Operand limit;
	private boolean first;
	private boolean fetchRows;

	public OffsetFetch(Operand offset, boolean rows)
	{
		this.offset = offset;
		this.offsetRows = rows;
	}

	public void setFetch(Operand count, boolean first, boolean rows)
	{
		this.limit = count;
		this.first = first;
		this.fetchRows = rows;
	}

	public Operand getOffset()
	{
		return offset;
	}

	/**	The FETCH count, or null. */
	public Operand getLimit()
	{
		return limit;
	}
}
