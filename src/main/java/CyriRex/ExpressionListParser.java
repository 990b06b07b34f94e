/*
 * Parses comma-separated expressions, each optionally aliased with or without AS, stopping when no
 * comma follows. A BinaryExpression becomes a ParameterExpression holding the alias; other items
 * take setAlias.
 */
package CyriRex;

/**	Parses a list of items, each an expression with an optional alias (select items, pivot aggregates). */
public class ExpressionListParser
{
	public static NodeList<Expression> parseList(TokenReader src, ExpressionScope scope) throws Exception
	{
		NameResolver resolver = StatementFactory.of(src).resolver;
		NodeList<Expression> items = new NodeList<Expression>();
		do
		{
			Operand item = resolver.parse(src, scope);
			String alias = null;
			if (src.peek().is("AS"))
			{
				src.next();
				alias = resolver.identifier(src);
			}
			else if (NameResolver.isAlias(src.peek()))
				alias = resolver.identifier(src);
			// A BinaryExpression is wrapped even without an alias; the flag records whether one
			// was given.
			if (item instanceof BinaryExpression)
				item = new ParameterExpression(alias, (BinaryExpression) item, alias != null);
			else if (alias != null)
				((Expression) item).setAlias(alias);
			items.add((Expression) item);
		}
		while (StatementFactory.comma(src));
		return items;
	}
}
