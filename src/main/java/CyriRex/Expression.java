package CyriRex;

/**	A named operand that can carry an alias (select items are expressions). */
public abstract class Expression extends Operand
{
	private String name;
	private String alias;
	private boolean quoted;

	protected Expression(String name, String alias, boolean quoted)
	{
		this.name = name;
		this.alias = alias;
		this.quoted = quoted;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public boolean hasAlias()
	{
		return alias != null;
	}

	public boolean isQuoted()
	{
		return quoted;
	}

	public void copyFrom(Expression other)
	{
		this.name = other.name;
		this.alias = other.alias;
		this.quoted = other.quoted;
	}

	/**	The operand that gives this expression's value. */
	public Operand getExpressionValue()
	{
		return this;
	}

	public boolean isNullLiteral(String nullable)
	{
		return false;
	}

	public boolean hasValue()
	{
		return false;
	}
}
