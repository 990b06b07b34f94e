package CyriRex;

/**	A SQL dialect: the hooks the parser and the printer call; formatOperand is the default printing. */
public abstract class BaseDialect
{
	public abstract SyntaxOptions getSyntax();

	/**	Reads the query's LIMIT/OFFSET/FETCH clause, if any. */
	public abstract void parseLimit(TokenReader src, SelectableNode sq) throws Exception;

	/**	The text of the limit clause, with a leading space, or empty. */
	public abstract String formatLimit(Operand lim, Operand offset) throws Exception;

	public abstract String formatLiteral(Literal l);

	public String formatOperand(Operand s) throws Exception
	{
		TextFormatter formatter = TextFormatter.forDialect(this);
		formatter.setSyntax(getSyntax());
		return formatter.write(s);
	}

	/**	The translators applied to each function call printed. */
	public Translator[] getTranslators()
	{
		return new Translator[0];
	}
}
