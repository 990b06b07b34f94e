package CyriRex;

public class PivotSignature
{
	private final PivotKind type;

	private final Expression inputType;

	private final Expression outputType;

	// List of arguments.
	private final Operand[] arguments;

	// Name of the function.
	private final String name;

	public PivotSignature(PivotKind type, Expression inputType, Expression outputType, Operand[] arguments,
		String name)
	{
		this.type = type;
		this.inputType = inputType;
		this.outputType = outputType;
		this.arguments = arguments;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public PivotKind getType()
	{
		return type;
	}

	public Expression getInputType()
	{
		return inputType;
	}

	public Expression getOutputType()
	{
		return outputType;
	}

	public Operand[] getArguments()
	{
		return arguments;
	}
}
