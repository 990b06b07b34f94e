/*
 * Holds the parts of a pivot: its kind, the first aggregate, the first FOR column, the first IN
 * item's values and the source name, all fixed in the constructor and returned by getters.
 */
package CyriRex;

public class FunctionSignature
{
	private final PivotKind type;

	private final Expression firstAggregate;

	private final Expression firstForColumn;

	// Values of the first IN item.
	private final Operand[] firstInValues;

	// Name of the pivoted source.
	private final String name;

	public FunctionSignature(PivotKind type, Expression firstAggregate, Expression firstForColumn, Operand[] firstInValues,
		String name)
	{
		this.type = type;
		this.firstAggregate = firstAggregate;
		this.firstForColumn = firstForColumn;
		// The array is kept by reference and getFirstInValues hands out that same reference.
		this.firstInValues = firstInValues;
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

	public Expression getFirstAggregate()
	{
		return firstAggregate;
	}

	public Expression getFirstForColumn()
	{
		return firstForColumn;
	}

	public Operand[] getFirstInValues()
	{
		return firstInValues;
	}
}
