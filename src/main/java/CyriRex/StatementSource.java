package CyriRex;

/**	Tokens a statement object reads itself from. */
public interface StatementSource extends TokenReader
{
}
