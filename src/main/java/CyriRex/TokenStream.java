/*
 * Tokenizes the whole text once in the constructor into a list closed by an END token, then serves
 * it through a cursor: peek and peek2 look ahead, next and expect advance. Whitespace and comments
 * are dropped. The cursor never moves past END, so reading beyond the text keeps returning it.
 */
package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**	Splits SQL text into tokens: words, "quoted" and `quoted` names, 'strings', numbers, @name and ? parameters, symbols. */
public class TokenStream implements StatementSource
{
	/**
	 * Longer symbols come first, so "<=" and "<>" match before "<".
	 */
	private static final String[] SYMBOLS = { "<>", "!=", "<=", ">=", "||", "=", "<", ">", "(", ")", ",", ".", "+", "-", "*", "/", "%", "&", ";" };

	private final String text;
	private final List<Token> tokens = new ArrayList<Token>();
	private int index;
	StatementFactory factory;
	int parameters;

	public TokenStream(String text) throws Exception
	{
		this.text = text;
		int i = 0;
		int n = text.length();
		while (true)
		{
			while (i < n && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i + 1 < n && text.startsWith("--", i))
			{
				// A "--" comment runs to the newline, which the whitespace skip then takes.
				while (i < n && text.charAt(i) != '\n')
					i++;
				continue;
			}
			if (i + 1 < n && text.startsWith("/*", i))
			{
				int e = text.indexOf("*/", i + 2);
				// An unclosed block comment swallows the rest of the text without error.
				i = e < 0 ? n : e + 2;
				continue;
			}
			if (i >= n)
				break;
			int start = i;
			char c = text.charAt(i);
			// A doubled closing quote stands for one, so 'it''s' has value it's, while text keeps
			// the quotes. Single quotes give STRING; double quotes and backquotes give QUOTED.
			if (c == '\'' || c == '"' || c == '`')
			{
				char close = c;
				StringBuilder value = new StringBuilder();
				i++;
				while (true)
				{
					if (i >= n)
						throw ErrorFactory.create(ErrorCategory.SQL, "Unterminated quoted text starting at position {0}.", new Object[] { String.valueOf(start) });
					char d = text.charAt(i++);
					if (d == close)
					{
						if (i < n && text.charAt(i) == close)
						{
							value.append(close);
							i++;
							continue;
						}
						break;
					}
					value.append(d);
				}
				tokens.add(new Token(c == '\'' ? Token.STRING : Token.QUOTED, text.substring(start, i), value.toString(), start));
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))))
			{
				// Digits and dots are taken together, so "1.2.3" is one token; a dot starts a
				// number only before a digit, so ".5" is a number but "." a symbol. An exponent
				// follows, as in "2.5E-3".
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
					i++;
				if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
				{
					i++;
					if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-'))
						i++;
					while (i < n && Character.isDigit(text.charAt(i)))
						i++;
				}
				tokens.add(new Token(Token.NUMBER, text.substring(start, i), text.substring(start, i), start));
			}
			else if (Character.isLetter(c) || c == '_' || c == '@' || c == '$' || c == '#')
			{
				i++;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$' || text.charAt(i) == '#'))
					i++;
				String word = text.substring(start, i);
				// "@id" becomes a PARAM with value "id"; other words keep their text as value.
				tokens.add(new Token(c == '@' ? Token.PARAM : Token.WORD, word, c == '@' ? word.substring(1) : word, start));
			}
			else if (c == '?')
			{
				i++;
				// A "?" parameter has no name, so its value is null.
				tokens.add(new Token(Token.PARAM, "?", null, start));
			}
			else
			{
				String symbol = null;
				for (String s : SYMBOLS)
				{
					if (text.startsWith(s, i))
					{
						symbol = s;
						break;
					}
				}
				// Characters outside SYMBOLS, such as "[" or a lone "!", fail here.
				if (symbol == null)
					throw ErrorFactory.create(ErrorCategory.SQL, "Unexpected character '{0}' at position {1}.", new Object[] { String.valueOf(c), String.valueOf(start) });
				i += symbol.length();
				tokens.add(new Token(Token.SYMBOL, symbol, symbol, start));
			}
		}
		// END starts at the text length, so getPosition at the end returns that length.
		tokens.add(new Token(Token.END, "", "", n));
	}

	@Override
	public Token peek()
	{
		return tokens.get(index);
	}

	/**	The token after the next one. */
	public Token peek2()
	{
		// Clamped so a look past the end returns END.
		return tokens.get(Math.min(index + 1, tokens.size() - 1));
	}

	@Override
	public Token next()
	{
		Token t = tokens.get(index);
		// The index stops on END, so later reads keep returning END.
		if (index < tokens.size() - 1)
			index++;
		return t;
	}

	@Override
	public void expect(String s) throws Exception
	{
		Token t = peek();
		// Matching uses Token.is, so quoted text and strings never satisfy expect.
		if (!t.is(s))
			throw error(t, s);
		next();
	}

	/**	A parse error naming the token found and what was expected. */
	public static ParseFailureException error(Token t, String expected)
	{
		return ErrorFactory.create(ErrorCategory.SQL, "Syntax error at position {0} near '{1}': expected {2}.",
			new Object[] { String.valueOf(t.start), t.toString(), expected });
	}

	public boolean isAtEnd()
	{
		return peek().isEnd();
	}

	/**	The offset in getText() where the next token starts. */
	public int getPosition()
	{
		return peek().start;
	}

	public String getText()
	{
		return text;
	}
}
