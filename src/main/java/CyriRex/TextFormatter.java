/*
 * Prints operand trees as SQL text for one dialect. write prints a node and sends each child back
 * through format, so the dialect's formatOperand hook sees nested nodes too. Identifier quoting
 * follows the current SyntaxOptions, and function calls go through the dialect's translators
 * first. child decides where conditions need parentheses.
 */
package CyriRex;

/**	Prints operands. format goes through the dialect's formatOperand hook; write is the default printing. */
public class TextFormatter
{
	private final BaseDialect dialect;
	/**
	 * setSyntax can replace it, and quote and parameter printing read it on each call.
	 */
	private SyntaxOptions syntax;

	private TextFormatter(BaseDialect dialect)
	{
		this.dialect = dialect;
		this.syntax = dialect.getSyntax();
	}

	public static TextFormatter forDialect(BaseDialect dialect)
	{
		return new TextFormatter(dialect);
	}

	public void setSyntax(SyntaxOptions syntax)
	{
		this.syntax = syntax;
	}

	public String format(Operand op) throws Exception
	{
		return dialect.formatOperand(op);
	}

	/**	A name as the syntax writes identifiers, the closing quote character doubled inside. */
	public String quote(String name)
	{
		if (!syntax.quoteIdentifiers)
			return name;
		String fmt = syntax.identifierFormat;
		int at = fmt.indexOf("%s");
		// Doubling needs text before %s, and the character right after %s counts as the closing
		// quote; with "[%s]", a]b becomes a]]b and prints as [a]]b].
		if (at > 0)
			name = name.replace(fmt.substring(at + 2, at + 3), fmt.substring(at + 2, at + 3) + fmt.substring(at + 2, at + 3));
		return String.format(fmt, name);
	}

	/**	A dotted qualifier (catalog.schema.table) with each part quoted. */
	String quotePath(String path)
	{
		StringBuilder sb = new StringBuilder();
		// With "[%s]", cat.dbo.t prints as [cat].[dbo].[t].
		for (String part : path.split("\\."))
			sb.append(sb.length() > 0 ? "." : "").append(quote(part));
		return sb.toString();
	}

	String list(NodeList<? extends Operand> ops) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Operand op : ops)
			sb.append(sb.length() > 0 ? ", " : "").append(format(op));
		return sb.toString();
	}

	public String write(Operand op) throws Exception
	{
		if (op == null)
			return "NULL";
		if (op instanceof Literal)
		{
			Literal l = (Literal) op;
			// Parameters print their name through parameterFormat; other literals are left to the
			// dialect.
			return l.isParameter() ? MessageUtil.format(syntax.parameterFormat, l.getName()) : dialect.formatLiteral(l);
		}
		if (op instanceof ColumnReference)
		{
			ColumnReference c = (ColumnReference) op;
			return (c.getTableName() != null ? quotePath(c.getTableName()) + "." : "") + quote(c.getName());
		}
		if (op instanceof Wildcard)
		{
			Wildcard w = (Wildcard) op;
			return w.getTableName() != null ? quotePath(w.getTableName()) + ".*" : "*";
		}
		if (op instanceof FunctionCall)
			return writeCall((FunctionCall) op);
		if (op instanceof BinaryExpression)
		{
			BinaryExpression b = (BinaryExpression) op;
			// Always wrapped, so a tree's grouping survives, as in (a + (b * c)).
			return "(" + format(b.getLeft()) + " " + b.getOperatorSymbol() + " " + format(b.getRight()) + ")";
		}
		if (op instanceof ParameterExpression)
			return format(((ParameterExpression) op).getExpressionValue());
		if (op instanceof Condition)
			return writeCondition((Condition) op);
		// Printed by a new generator for the same dialect, inside parentheses.
		if (op instanceof SubqueryOperand)
			return "(" + SqlGenerator.forDialect(dialect).generate(((SubqueryOperand) op).getQuery()) + ")";
		throw ErrorFactory.create(ErrorCategory.SQL, "Cannot print the node {0}.", new Object[] { op.getClass().getSimpleName() });
	}

	private String writeCall(FunctionCall f) throws Exception
	{
		// Translators run in order, and one that returns the call itself passes it on. The first
		// real rewrite is printed through format, so it may be translated again.
		for (Translator t : dialect.getTranslators())
		{
			if (t.matches(f))
			{
				Operand result = t.translate(f);
				if (result != f)
					return format(result);
			}
		}
		NodeList<Operand> args = f.getArguments();
		String name = f.getName();
		if (SettingsUtil.equalsIgnoreCase(name, "CAST") || SettingsUtil.equalsIgnoreCase(name, "TRY_CAST"))
		{
			// From the arguments [x, VARCHAR, 10] this prints CAST(x AS VARCHAR(10)): the second
			// argument's value is the type name, and the rest are its parameters.
			StringBuilder sb = new StringBuilder(name).append('(').append(format(args.get(0))).append(" AS ");
			sb.append(args.get(1).getValue().asString(""));
			if (args.size() > 2)
			{
				NodeList<Operand> params = new NodeList<Operand>();
				params.addAll(args.subList(2, args.size()));
				sb.append('(').append(list(params)).append(')');
			}
			return sb.append(')').toString();
		}
		if (SettingsUtil.equalsIgnoreCase(name, "EXTRACT") && args.size() == 2)
		{
			Operand part = args.get(0);
			// A bare part such as YEAR parses as a column, giving EXTRACT(YEAR FROM d).
			String what = part instanceof ColumnReference ? ((ColumnReference) part).getName() : part.getValue().asString("");
			return name + "(" + what + " FROM " + format(args.get(1)) + ")";
		}
		// Names in NameResolver.NILADIC, matched in upper case, print bare when there are no
		// arguments.
		if (args.isEmpty() && NameResolver.NILADIC.contains(name.toUpperCase()))
			return name;
		return (f.getOwner() != null ? f.getOwner() + "." : "") + name + "(" + (f.getOptions() != null ? f.getOptions() + " " : "") + list(args) + ")";
	}

	private String writeCondition(Condition c) throws Exception
	{
		String op = c.getOperator();
		NodeList<Operand> o = c.getOperands();
		// Only IS NULL, LIKE, BETWEEN and IN write the negation.
		String not = c.isNegated() ? "NOT " : "";
		switch (op)
		{
			case "NOT":
				return "NOT " + child(o.get(0), op);
			case "IS NULL":
				return child(o.get(0), op) + " IS " + not + "NULL";
			case "LIKE":
				return child(o.get(0), op) + " " + not + "LIKE " + child(o.get(1), op) + (o.size() > 2 ? " ESCAPE " + format(o.get(2)) : "");
			case "BETWEEN":
				return child(o.get(0), op) + " " + not + "BETWEEN " + child(o.get(1), op) + " AND " + child(o.get(2), op);
			case "IN":
				NodeList<Operand> values = new NodeList<Operand>();
				// A lone subquery prints its own parentheses, so it is not wrapped again.
				values.addAll(o.subList(1, o.size()));
				return child(o.get(0), op) + " " + not + "IN " + (values.size() == 1 && values.get(0) instanceof SubqueryOperand
					? format(values.get(0)) : "(" + list(values) + ")");
			case "EXISTS":
				return "EXISTS " + format(o.get(0));
			case "CASE":
				StringBuilder sb = new StringBuilder("CASE");
				// Operand 0 is the subject, null for a searched CASE, and pairs follow, with an
				// odd last operand as the ELSE. For [null, c1, r1, r2], i=1 writes WHEN c1 THEN r1
				// and i=3 writes ELSE r2.
				if (o.get(0) != null)
					sb.append(' ').append(format(o.get(0)));
				int i = 1;
				for (; i + 1 < o.size(); i += 2)
					sb.append(" WHEN ").append(format(o.get(i))).append(" THEN ").append(format(o.get(i + 1)));
				if (i < o.size())
					sb.append(" ELSE ").append(format(o.get(i)));
				return sb.append(" END").toString();
			default:
				return child(o.get(0), op) + " " + op + " " + child(o.get(1), op);
		}
	}

	/**	An operand of a condition, in parentheses where precedence needs them. */
	private String child(Operand op, String parent) throws Exception
	{
		String text = format(op);
		if (!(op instanceof Condition))
			return text;
		String inner = ((Condition) op).getOperator();
		boolean logical = inner.equals("AND") || inner.equals("OR");
		// Under AND or OR, only a logical child of the other kind is wrapped, as in a AND (b OR
		// c), while comparisons stay bare. Under other operators every condition but CASE and
		// EXISTS is wrapped, as in NOT (a AND b).
		boolean wrap = parent.equals("AND") || parent.equals("OR") ? logical && !inner.equals(parent)
			: !inner.equals("CASE") && !inner.equals("EXISTS");
		return wrap ? "(" + text + ")" : text;
	}
}
