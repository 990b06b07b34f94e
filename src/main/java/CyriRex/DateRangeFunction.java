package CyriRex;

/**	A relative date range macro (THIS_YEAR): its name and the DATETIME literals of its start and its exclusive end. */
abstract class DateRangeFunction
{
	protected final ExprContext context;

	protected DateRangeFunction(ExprContext context)
	{
		this.context = context;
	}

	public abstract String name();

	public abstract Literal start();

	public abstract Literal end();
}
