package CyriRex;

/**	A text formatter of the script engine: formats its input with the given arguments. */
public interface ScriptFormatter
{
	/**
	 * Text that cannot be formatted is reported as a ParseFailureException.
	 */
	String evaluate(String input, String[] arguments) throws ParseFailureException;
}
