package CyriRex;

/**
	A scalar SQL function the engine evaluates itself on already evaluated argument values, under its SQL name.
*/
public abstract class Function
{
	private final String name;
	private final int minArgs;
	private final int maxArgs;

	protected Function(String name, int sqlType, int minArgs, int maxArgs)
	{
		this.name = name;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	public String getName()
	{
		return name;
	}

	/**	Fails unless the number of arguments is within the function's range. */
	protected void validateArgs(Object[] args) throws Exception
	{
		int count = args.length;
		if (count < minArgs || count > maxArgs)
			throw ErrorFactory.create(ErrorCategory.SQL, "The function {0} takes {1} to {2} arguments, not {3}.", name, minArgs, maxArgs, count);
	}

	protected void checkArgs(Object[] args) throws Exception
	{
		validateArgs(args);
	}

	protected void checkArguments(Object[] args) throws Exception
	{
		validateArgs(args);
	}

	protected boolean isNull(Object value)
	{
		return value == null;
	}

	/**	Whether booleans are handled as such (CAST(x, true)); false by default. */
	public boolean isBooleanMode()
	{
		return false;
	}

	protected DateTimeValue toDateTime(EvalContext context, Object value, DateTimeValue dflt) throws Exception
	{
		return context.getValueConverter().toDateTime(value, dflt);
	}

	protected boolean getBoolean(ConnectionProperties props, PropertyKey key, boolean dflt)
	{
		return props.getProperty(key, dflt);
	}
}
