/*
 * Parses an SQL expression by recursive descent, one method per precedence level, from loosest to
 * tightest: OR, AND, NOT, predicates, &, additive, multiplicative, unary, then primary terms. Each
 * level parses its tighter operand first and loops while its own operator follows, so chains group
 * to the left. Subqueries are handed to the StatementFactory's parseQuery, and parameter numbering
 * and two-token lookahead work through a cast of the reader to TokenStream.
 */
package CyriRex;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
	The expression parser: OR, AND, NOT, comparisons, [NOT] LIKE/IN/BETWEEN, IS [NOT] NULL, & + - || * / %,
	literals, parameters, names, function calls, CAST, EXTRACT, CASE, EXISTS and subqueries.
*/
public class NameResolver
{
	/**	Words that end an expression and so are never taken as an implicit alias. */
	static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("FROM", "WHERE", "GROUP", "HAVING", "ORDER",
		"LIMIT", "OFFSET", "FETCH", "UNION", "INTERSECT", "EXCEPT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS",
		"OUTER", "NATURAL", "ON", "USING", "AS", "AND", "OR", "NOT", "SET", "VALUES", "SELECT", "WHEN", "THEN", "ELSE",
		"END", "IN", "IS", "LIKE", "BETWEEN", "ESCAPE", "ASC", "DESC", "FOR", "PIVOT", "UNPIVOT", "ROWS", "ONLY"));

	/**	Functions written without parentheses. */
	static final Set<String> NILADIC = new HashSet<String>(Arrays.asList("CURRENT_TIMESTAMP", "CURRENT_DATE",
		"CURRENT_TIME", "LOCALTIMESTAMP", "LOCALTIME", "CURRENT_USER"));

	/**
	 * A predicate takes at most one comparison: a = b = c stops after a = b and leaves "= c" to
	 * the caller.
	 */
	private static final String[] COMPARISONS = { "=", "<>", "!=", "<", ">", "<=", ">=" };

	/**
	 * Used only to parse subqueries found inside an expression.
	 */
	private final StatementFactory factory;

	public NameResolver(StatementFactory factory)
	{
		this.factory = factory;
	}

	public static Operand parseOperand(TokenReader src, ExpressionScope scope) throws Exception
	{
		// The static entry point uses the resolver of the factory that StatementFactory.of returns
		// for this reader.
		return StatementFactory.of(src).resolver.parse(src, scope);
	}

	/**	A name token as an identifier: quoted names unquoted, others as written. */
	public String toIdentifier(Token t)
	{
		return t.kind == Token.QUOTED ? t.value : t.text;
	}

	/**	Whether the next token can be an alias written without AS. */
	static boolean isAlias(Token t)
	{
		return t.kind == Token.QUOTED || (t.kind == Token.WORD && !RESERVED.contains(t.text.toUpperCase()));
	}

	/**	An identifier, else a parse error naming the token found. */
	String identifier(TokenReader src) throws Exception
	{
		Token t = src.peek();
		// The token is checked before it is consumed, so on error the reader still points at the
		// offending token.
		if (t.kind != Token.QUOTED && (t.kind != Token.WORD || RESERVED.contains(t.text.toUpperCase())))
			throw TokenStream.error(t, "a name");
		return toIdentifier(src.next());
	}

	public Operand parse(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseAnd(src, scope);
		// a OR b OR c becomes OR(OR(a, b), c).
		while (src.peek().is("OR"))
		{
			src.next();
			left = condition("OR", false, left, parseAnd(src, scope));
		}
		return left;
	}

	private Operand parseAnd(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseNot(src, scope);
		while (src.peek().is("AND"))
		{
			src.next();
			left = condition("AND", false, left, parseNot(src, scope));
		}
		return left;
	}

	private Operand parseNot(TokenReader src, ExpressionScope scope) throws Exception
	{
		// NOT binds looser than any predicate, so NOT a = b is NOT(a = b). NOT NOT a nests through
		// the recursion.
		if (src.peek().is("NOT"))
		{
			src.next();
			return condition("NOT", false, parseNot(src, scope));
		}
		return parsePredicate(src, scope);
	}

	private Operand parsePredicate(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseBitAnd(src, scope);
		Token t = src.peek();
		for (String op : COMPARISONS)
		{
			if (t.is(op))
			{
				src.next();
				// The right side is read at the & level, so a comparison cannot take a bare AND or
				// OR on its right.
				return condition(op, false, left, parseBitAnd(src, scope));
			}
		}
		if (t.is("IS"))
		{
			src.next();
			boolean not = src.peek().is("NOT");
			if (not)
				src.next();
			// Only NULL may follow IS [NOT]; any other token fails in expect.
			src.expect("NULL");
			return condition("IS NULL", not, left);
		}
		// A NOT after a left operand must lead into LIKE, IN or BETWEEN. It becomes the negated
		// flag of that condition rather than a NOT node.
		boolean not = t.is("NOT");
		if (not)
		{
			src.next();
			t = src.peek();
			if (!t.is("LIKE") && !t.is("IN") && !t.is("BETWEEN"))
				throw TokenStream.error(t, "LIKE, IN or BETWEEN");
		}
		if (t.is("LIKE"))
		{
			src.next();
			Condition c = condition("LIKE", not, left, parseBitAnd(src, scope));
			if (src.peek().is("ESCAPE"))
			{
				src.next();
				// ESCAPE adds a third operand after the pattern.
				c.getOperands().add(parseBitAnd(src, scope));
			}
			return c;
		}
		if (t.is("BETWEEN"))
		{
			src.next();
			Operand low = parseBitAnd(src, scope);
			// The bounds are parsed at the & level, so this AND belongs to BETWEEN and is not read
			// as a logical AND.
			src.expect("AND");
			return condition("BETWEEN", not, left, low, parseBitAnd(src, scope));
		}
		if (t.is("IN"))
		{
			src.next();
			src.expect("(");
			// The operand list starts with the tested value and is followed by one subquery
			// operand or by each listed value.
			Condition c = condition("IN", not, left);
			if (src.peek().is("SELECT"))
				c.getOperands().add(new SubqueryOperand(factory.parseQuery(src, scope)));
			else
				c.getOperands().addAll(parseList(src, scope));
			src.expect(")");
			return c;
		}
		return left;
	}

	private Operand parseBitAnd(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseAdditive(src, scope);
		// & binds looser than arithmetic: a & b + c is a & (b + c).
		while (src.peek().is("&"))
		{
			src.next();
			left = new BinaryExpression(ArithmeticOperator.BitwiseAND, left, parseAdditive(src, scope));
		}
		return left;
	}

	private Operand parseAdditive(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseTerm(src, scope);
		while (true)
		{
			Token t = src.peek();
			// +, - and || share one level and group left: a - b + c is (a - b) + c.
			ArithmeticOperator op = t.is("+") ? ArithmeticOperator.PLUS : t.is("-") ? ArithmeticOperator.MINUS
				: t.is("||") ? ArithmeticOperator.CONCAT : null;
			if (op == null)
				return left;
			src.next();
			left = new BinaryExpression(op, left, parseTerm(src, scope));
		}
	}

	private Operand parseTerm(TokenReader src, ExpressionScope scope) throws Exception
	{
		Operand left = parseUnary(src, scope);
		while (true)
		{
			Token t = src.peek();
			ArithmeticOperator op = t.is("*") ? ArithmeticOperator.MULTIPLY : t.is("/") ? ArithmeticOperator.DIVIDE
				: t.is("%") ? ArithmeticOperator.MODULUS : null;
			if (op == null)
				return left;
			src.next();
			left = new BinaryExpression(op, left, parseUnary(src, scope));
		}
	}

	private Operand parseUnary(TokenReader src, ExpressionScope scope) throws Exception
	{
		Token t = src.peek();
		if (t.is("-") || t.is("+"))
		{
			src.next();
			// A sign right before a number goes into the literal's text, so -5 becomes the literal
			// "-5". Any other negated operand becomes 0 - operand, and unary plus returns the
			// operand as it is.
			if (src.peek().kind == Token.NUMBER)
				return new Literal(DataType.NUMBER, (t.is("-") ? "-" : "") + src.next().text);
			Operand o = parseUnary(src, scope);
			return t.is("-") ? new BinaryExpression(ArithmeticOperator.MINUS, new Literal(DataType.NUMBER, "0"), o) : o;
		}
		return parsePrimary(src, scope);
	}

	private Operand parsePrimary(TokenReader src, ExpressionScope scope) throws Exception
	{
		Token t = src.peek();
		switch (t.kind)
		{
			case Token.NUMBER:
				src.next();
				return new Literal(DataType.NUMBER, t.text);
			case Token.STRING:
				src.next();
				return new Literal(DataType.STRING, t.value);
			case Token.PARAM:
				src.next();
				// The counter on the TokenStream rises for every parameter, named or not. An
				// unnamed third parameter is named "3".
				int index = ++((TokenStream) src).parameters;
				return new ParameterRef(t.value != null ? t.value : String.valueOf(index), null, index, 0, 1);
			case Token.SYMBOL:
				if (t.is("*"))
				{
					src.next();
					return new Wildcard(null);
				}
				if (t.is("("))
				{
					src.next();
					// A parenthesis opens a subquery when SELECT follows, else a grouped
					// expression.
					Operand inner = src.peek().is("SELECT") ? new SubqueryOperand(factory.parseQuery(src, scope)) : parse(src, scope);
					src.expect(")");
					return inner;
				}
				throw TokenStream.error(t, "an expression");
			case Token.WORD:
				return parseWord(src, scope);
			case Token.QUOTED:
				return parseName(src, scope);
			default:
				throw TokenStream.error(t, "an expression");
		}
	}

	private Operand parseWord(TokenReader src, ExpressionScope scope) throws Exception
	{
		Token t = src.peek();
		// Keywords are matched upper-cased, but t.text keeps the spelling as written for function
		// names.
		String word = t.text.toUpperCase();
		if (word.equals("NULL"))
		{
			src.next();
			return new Literal(DataType.NULL, null);
		}
		if (word.equals("TRUE") || word.equals("FALSE"))
		{
			src.next();
			return new Literal(DataType.BOOLEAN, Boolean.valueOf(word.equals("TRUE")));
		}
		// A typed literal needs a string right after the word. Otherwise DATE, TIME and TIMESTAMP
		// fall through to be read as names.
		if ((word.equals("DATE") || word.equals("TIME") || word.equals("TIMESTAMP")) && peekSecond(src).kind == Token.STRING)
		{
			src.next();
			int sqlType = word.equals("DATE") ? Types.DATE : word.equals("TIME") ? Types.TIME : Types.TIMESTAMP;
			return new Literal(new LiteralValue(sqlType, src.next().value, null));
		}
		if (word.equals("CAST") || word.equals("TRY_CAST"))
		{
			src.next();
			src.expect("(");
			NodeList<Operand> args = new NodeList<Operand>();
			args.add(parse(src, scope));
			src.expect("AS");
			// The type name takes the identifier plus any words after it, as in DOUBLE PRECISION.
			// A parenthesised list such as (10, 2) follows the type text in the arguments.
			StringBuilder type = new StringBuilder(identifier(src));
			while (src.peek().kind == Token.WORD)
				type.append(' ').append(src.next().text);
			args.add(new Literal(DataType.STRING, type.toString()));
			if (src.peek().is("("))
			{
				src.next();
				args.addAll(parseList(src, scope));
				src.expect(")");
			}
			src.expect(")");
			return new FunctionCall(t.text, args);
		}
		if (word.equals("EXTRACT") && peekSecond(src).is("("))
		{
			src.next();
			src.next();
			NodeList<Operand> args = new NodeList<Operand>();
			// The field goes in as a column reference. Both EXTRACT(YEAR FROM x) and EXTRACT(YEAR,
			// x) are accepted.
			args.add(new ColumnReference(identifier(src)));
			if (!src.peek().is(","))
				src.expect("FROM");
			else
				src.next();
			args.add(parse(src, scope));
			src.expect(")");
			return new FunctionCall(t.text, args);
		}
		if (word.equals("CASE"))
		{
			src.next();
			NodeList<Operand> parts = new NodeList<Operand>();
			// The parts hold the CASE operand, or null for a searched CASE, then WHEN/THEN pairs,
			// then an optional ELSE. For example, CASE WHEN a THEN b ELSE c END gives [null, a, b,
			// c].
			parts.add(src.peek().is("WHEN") ? null : parse(src, scope));
			do
			{
				src.expect("WHEN");
				parts.add(parse(src, scope));
				src.expect("THEN");
				parts.add(parse(src, scope));
			}
			while (src.peek().is("WHEN"));
			if (src.peek().is("ELSE"))
			{
				src.next();
				parts.add(parse(src, scope));
			}
			src.expect("END");
			return new Condition("CASE", parts, false);
		}
		if (word.equals("EXISTS") && peekSecond(src).is("("))
		{
			src.next();
			src.next();
			Condition c = condition("EXISTS", false, new SubqueryOperand(factory.parseQuery(src, scope)));
			src.expect(")");
			return c;
		}
		// With parentheses after it, such a name is parsed as an ordinary call by parseName.
		if (NILADIC.contains(word) && !peekSecond(src).is("("))
		{
			src.next();
			return new FunctionCall(t.text, new NodeList<Operand>());
		}
		// A reserved word where an operand is expected is an error, not a column name.
		if (RESERVED.contains(word))
			throw TokenStream.error(t, "an expression");
		return parseName(src, scope);
	}

	/**	name[.name...] as a column, t.* or a function call owner.name(args). */
	private Operand parseName(TokenReader src, ExpressionScope scope) throws Exception
	{
		String name = identifier(src);
		String qualifier = null;
		// a.b.c gives qualifier "a.b" and name "c". A star ends the name: a.* gives Wildcard("a"),
		// and a.b.* gives Wildcard("a.b").
		while (src.peek().is("."))
		{
			src.next();
			if (src.peek().is("*"))
			{
				src.next();
				return new Wildcard(qualifier == null ? name : qualifier + "." + name);
			}
			qualifier = qualifier == null ? name : qualifier + "." + name;
			name = identifier(src);
		}
		if (!src.peek().is("("))
			return new ColumnReference(name, null, qualifier, false, null, null);
		src.next();
		String options = null;
		if (src.peek().is("DISTINCT") || src.peek().is("ALL"))
			options = src.next().text.toUpperCase();
		NodeList<Operand> args = new NodeList<Operand>();
		// A lone star, as in COUNT(*), is the only argument.
		if (src.peek().is("*"))
		{
			src.next();
			args.add(new Wildcard(null));
		}
		else if (!src.peek().is(")"))
			args.addAll(parseList(src, scope));
		src.expect(")");
		return new FunctionCall(name, qualifier, args, null, options);
	}

	/**	expr, expr, ... */
	NodeList<Operand> parseList(TokenReader src, ExpressionScope scope) throws Exception
	{
		NodeList<Operand> list = new NodeList<Operand>();
		do
			list.add(parse(src, scope));
		while (StatementFactory.comma(src));
		return list;
	}

	private static Token peekSecond(TokenReader src)
	{
		// The reader must be a TokenStream, since only it offers the second token of lookahead.
		return ((TokenStream) src).peek2();
	}

	private static Condition condition(String op, boolean negated, Operand... operands)
	{
		NodeList<Operand> list = new NodeList<Operand>();
		list.addAll(Arrays.asList(operands));
		return new Condition(op, list, negated);
	}
}
