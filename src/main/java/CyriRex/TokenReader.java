package CyriRex;

/**	Reads tokens one by one (the statement and dialect parsers). */
public interface TokenReader
{
	Token peek();

	Token next();

	/**	Reads the keyword or symbol s, else raises a parse error naming the token found. */
	void expect(String s) throws Exception;
}
