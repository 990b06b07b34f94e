package CyriRex;

/**	A SQL token: text as written, its unquoted value and where it starts in the statement text. */
public class Token
{
	public static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, PARAM = 5, END = 6;

	public static final Token LEFT_PAREN = new Token(SYMBOL, "(", "(", -1);
	public static final Token RIGHT_PAREN = new Token(SYMBOL, ")", ")", -1);

	public final int kind;
	public final String text;
	public final String value;
	public final int start;

	public Token(int kind, String text, String value, int start)
	{
		this.kind = kind;
		this.text = text;
		this.value = value;
		this.start = start;
	}

	/**	Whether this is the keyword or symbol s (keywords in any case); quoted text never matches. */
	public boolean is(String s)
	{
		return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase(s);
	}

	public boolean isEnd()
	{
		return kind == END;
	}

	@Override
	public String toString()
	{
		return kind == END ? "end of statement" : text;
	}
}
