package CyriRex;

/**	A name already bound to a field of a source; the parser makes none, a binder would. */
public abstract class ReferenceExpression extends Expression
{
	protected ReferenceExpression(String name, String alias, boolean quoted)
	{
		super(name, alias, quoted);
	}
}
