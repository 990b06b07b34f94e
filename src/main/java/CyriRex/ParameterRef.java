/*
 * A Literal with no value yet that reports itself as a parameter, so isConstant is false; it keeps
 * index, type code and direction for binding.
 */
package CyriRex;

/**	A statement parameter (@name or ?) not bound yet. */
public class ParameterRef extends Literal
{
	private final int index;
	private final int parameterType;
	private final int direction;

	public ParameterRef(String name, String alias, int index, int parameterType, int direction)
	{
		// The value starts null, so evaluate gives NULL until bound.
		super(name, null);
		setAlias(alias);
		this.index = index;
		this.parameterType = parameterType;
		this.direction = direction;
	}

	@Override
	public boolean isParameter()
	{
		return true;
	}

	public int getIndex()
	{
		return index;
	}

	public int getParameterType()
	{
		return parameterType;
	}

	public int getDirection()
	{
		return direction;
	}
}
