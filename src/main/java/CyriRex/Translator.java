package CyriRex;

/**
	Rewrites a function call the server lacks into one it has; the printer applies a dialect's translators
	to each call it writes. Implement matches/translate or their other spelling isSupported/rewrite.
*/
public interface Translator
{
	default boolean matches(Expression e)
	{
		return isSupported(e);
	}

	default Operand translate(Expression e) throws Exception
	{
		return rewrite(e);
	}

	default boolean isSupported(Expression e)
	{
		return matches(e);
	}

	default Operand rewrite(Expression e) throws Exception
	{
		return translate(e);
	}
}
