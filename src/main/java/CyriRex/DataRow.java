package CyriRex;

/**	A row the engine evaluates nodes on, with the context its functions run in. */
public class DataRow
{
	private final EvalContext context;

	public DataRow(EvalContext context)
	{
		this.context = context;
	}

	public EvalContext getContext()
	{
		return context;
	}
}
