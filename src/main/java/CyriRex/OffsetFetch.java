package CyriRex;

/**	OFFSET n ROW[S] [FETCH FIRST|NEXT m ROW[S] ONLY]. */
public class OffsetFetch
{
	private final Operand offset;
	private Operand limit;

	public OffsetFetch(Operand offset, boolean rows)
	{
		this.offset = offset;
	}

	public void setFetch(Operand count, boolean first, boolean rows)
	{
		this.limit = count;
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
