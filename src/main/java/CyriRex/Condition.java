package CyriRex;

/**
	A predicate: a comparison (= <> != < > <= >=), AND, OR, NOT, LIKE (with ESCAPE as third operand),
	IN, BETWEEN, IS NULL or EXISTS. The negated flag is the NOT of NOT LIKE/IN/BETWEEN and IS NOT NULL.
*/
public class Condition extends Expression
{
	private final String operator;
	private final NodeList<Operand> operands;
	private final boolean negated;

	public Condition(String operator, NodeList<Operand> operands, boolean negated)
	{
		super(null, null, false);
		this.operator = operator;
		this.operands = operands;
		this.negated = negated;
	}

	public String getOperator()
	{
		return operator;
	}

	public NodeList<Operand> getOperands()
	{
		return operands;
	}

	public boolean isNegated()
	{
		return negated;
	}
}
