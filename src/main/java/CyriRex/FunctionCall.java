package CyriRex;

/**
	A function call. CAST is ("CAST", [expr, type-name literal, precision?, scale?]); a call without
	arguments may be niladic (CURRENT_TIMESTAMP). Options hold a set quantifier such as DISTINCT.
*/
public class FunctionCall extends Expression
{
	private final String owner;
	private final NodeList<Operand> arguments;
	private final String options;

	public FunctionCall(String name, NodeList arguments)
	{
		this(name, null, arguments, null, null);
	}

	public FunctionCall(String name, String owner, NodeList arguments, String alias, String options)
	{
		super(name, alias, false);
		this.owner = owner;
		this.arguments = arguments;
		this.options = options;
	}

	public FunctionCall(String name, String alias, NodeList arguments, String options)
	{
		this(name, null, arguments, alias, options);
	}

	public FunctionCall(String name, String alias, NodeList arguments, boolean hasAlias, String options)
	{
		this(name, null, arguments, hasAlias ? alias : null, options);
	}

	public NodeList<Operand> getArguments()
	{
		return arguments;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getOptions()
	{
		return options;
	}
}
