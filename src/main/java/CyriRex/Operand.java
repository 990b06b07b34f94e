package CyriRex;

/**	Root of the value-expression tree. */
public abstract class Operand implements Cloneable
{
	/**	Whether the value is known without data. */
	public boolean isConstant()
	{
		return false;
	}

	/**	The value of a constant operand, else NULL. */
	public LiteralValue evaluate()
	{
		return LiteralValue.nullValue();
	}

	/**	The operand's value: a literal's own value, else what evaluate gives. */
	public LiteralValue getValue()
	{
		return evaluate();
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**	Hook called for a child node. */
	protected void checkChild(Operand child)
	{
	}
}
