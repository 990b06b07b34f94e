/*
 * A constant expression holding one LiteralValue; when isParameter is true, as in ParameterRef, it
 * is not constant.
 */
package CyriRex;

/**	A constant value; a ParameterRef is a literal still waiting for its value. */
public class Literal extends Expression
{
	private final LiteralValue value;

	public Literal(LiteralValue value)
	{
		this((String) null, value);
	}

	public Literal(DataType type, Object value)
	{
		this(new LiteralValue(type, value));
	}

	/**	A parameter's bound value. */
	public Literal(String name, LiteralValue value)
	{
		super(name, null, false);
		this.value = value;
	}

	@Override
	public LiteralValue getValue()
	{
		return value;
	}

	@Override
	public boolean isConstant()
	{
		return !isParameter();
	}

	@Override
	public LiteralValue evaluate()
	{
		// Never returns null: a missing value evaluates to a new NULL LiteralValue.
		return value == null ? LiteralValue.nullValue() : value;
	}

	public boolean isParameter()
	{
		return false;
	}

	public boolean isNullLiteral()
	{
		// True in three cases: no value, a NULL-typed value, or a value whose object is null.
		return value == null || value.getType() == DataType.NULL || value.getObject() == null;
	}

	@Override
	public boolean hasValue()
	{
		return value != null;
	}
}
