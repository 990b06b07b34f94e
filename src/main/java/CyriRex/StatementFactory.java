/*
 * Turns SQL text into statement trees by recursive descent over a TokenStream. parse chooses the
 * statement kind from the first token and sends queries to parseQuery, which builds terms with
 * parseQueryTerm, chains set operators left to right, then reads ORDER BY and leaves the limit
 * syntax to the dialect. FROM items come from parseFrom and parseTableFactor, which call back into
 * parseQuery for derived tables, and readDml fills a DmlStatement. Expressions and identifiers go
 * to the shared NameResolver. The factory is stored on the stream, so code holding only a
 * TokenReader can reach it through of.
 */
package CyriRex;

/**
	The statement parser: SELECT (with UNION/INTERSECT/EXCEPT, joins, ORDER BY and the dialect's LIMIT forms),
	INSERT, UPDATE and DELETE become trees; any other statement is kept as its text.
*/
public class StatementFactory
{
	private final BaseDialect dialect;
	final NameResolver resolver;

	public StatementFactory(BaseDialect dialect)
	{
		this.dialect = dialect;
		// The resolver is bound to this factory for the factory's whole life.
		this.resolver = new NameResolver(this);
	}

	/**	The factory parsing src, or a Presto one. */
	static StatementFactory of(TokenReader src)
	{
		// The cast requires every reader passed here to be a TokenStream; a stream with no factory
		// set gets a new one over SqlDialect.INSTANCE.
		StatementFactory f = ((TokenStream) src).factory;
		return f != null ? f : new StatementFactory(SqlDialect.INSTANCE);
	}

	public ParsedStatement parse(String sql) throws Exception
	{
		TokenStream src = new TokenStream(sql);
		// Set before any parsing, so of(src) returns this factory and its dialect rather than a
		// default one.
		src.factory = this;
		Token t = src.peek();
		BaseStatement tree;
		// A leading "(" starts a parenthesized query, as in "(SELECT 1) UNION (SELECT 2)".
		if (t.is("SELECT") || t.is("("))
			tree = parseQuery(src, null);
		else if (t.is("INSERT"))
			tree = new InsertStatement(src, this);
		else if (t.is("UPDATE") || t.is("DELETE"))
			tree = new DmlStatement(src, this);
		else
			return new ParsedStatement(sql, new RawStatement(sql.trim().replaceAll(";+$", "").trim()));
		// Only one trailing semicolon is consumed here, unlike the raw-text branch, which strips
		// them all: "SELECT 1;;" leaves a second ";" and fails the end check.
		if (src.peek().is(";"))
			src.next();
		if (!src.isAtEnd())
			throw TokenStream.error(src.peek(), "end of statement");
		return new ParsedStatement(sql, tree);
	}

	/**	A query with its set operators, ORDER BY and limits. */
	public SelectableNode parseQuery(TokenReader src, ExpressionScope scope) throws Exception
	{
		SelectableNode query = parseQueryTerm(src, scope);
		// Set operators are chained left to right with equal weight: A UNION B INTERSECT C becomes
		// CompoundNode(CompoundNode(A, UNION, B), INTERSECT, C).
		while (src.peek().is("UNION") || src.peek().is("INTERSECT") || src.peek().is("EXCEPT"))
		{
			// The operator is uppercased and joined with its modifier, so "union all" gives "UNION
			// ALL".
			String op = src.next().text.toUpperCase();
			if (src.peek().is("ALL") || src.peek().is("DISTINCT"))
				op += " " + src.next().text.toUpperCase();
			query = new CompoundNode(query, op, parseQueryTerm(src, scope));
		}
		// ORDER BY is read after the whole chain, so it belongs to the outermost node; a term
		// needs parentheses to keep its own.
		if (src.peek().is("ORDER"))
		{
			src.next();
			src.expect("BY");
			do
			{
				Operand key = resolver.parse(src, query);
				boolean desc = src.peek().is("DESC");
				if (desc || src.peek().is("ASC"))
					src.next();
				// With neither ASC nor DESC the key is ascending.
				query.getOrderBy().add(new ColumnRef(key, query, false, desc));
			}
			while (comma(src));
		}
		// The dialect decides which limit form, if any, follows and attaches it to query.
		dialect.parseLimit(src, query);
		return query;
	}

	private SelectableNode parseQueryTerm(TokenReader src, ExpressionScope scope) throws Exception
	{
		// Parenthesized terms go through parseQuery, so "(SELECT a FROM t ORDER BY a)" keeps its
		// ORDER BY and limit.
		if (src.peek().is("("))
		{
			src.next();
			SelectableNode inner = parseQuery(src, scope);
			src.expect(")");
			return inner;
		}
		src.expect("SELECT");
		// The new node is then the scope for its own clauses below.
		SelectNode select = new SelectNode(scope);
		if (src.peek().is("DISTINCT") || src.peek().is("ALL"))
			select.setDistinct(src.next().is("DISTINCT"));
		select.getSelectItems().addAll(ExpressionListParser.parseList(src, select));
		// FROM is optional, so "SELECT 1" parses.
		if (src.peek().is("FROM"))
		{
			src.next();
			select.setTableRef(parseFrom(src, select));
		}
		if (src.peek().is("WHERE"))
		{
			src.next();
			select.setWhere(resolver.parse(src, select));
		}
		if (src.peek().is("GROUP"))
		{
			src.next();
			src.expect("BY");
			select.getGroupBy().addAll(resolver.parseList(src, select));
		}
		if (src.peek().is("HAVING"))
		{
			src.next();
			// HAVING holds a single condition, stored as one list element.
			select.getHaving().add(resolver.parse(src, select));
		}
		return select;
	}

	/**	A FROM item and its join chain. */
	private TableRef parseFrom(TokenReader src, ExpressionScope scope) throws Exception
	{
		TableRef first = parseTableFactor(src, scope, true);
		TableRef last = first;
		String type;
		// Each join is hung on the previous item, not on first: for "a JOIN b ON x JOIN c ON y",
		// a's join leads to b and b's to c, and first heads the chain.
		while ((type = joinType(src)) != null)
		{
			TableRef table = parseTableFactor(src, scope, true);
			// With neither ON nor USING, as after a comma or CROSS JOIN, both stay null.
			Operand condition = null;
			NodeList<Expression> using = null;
			if (src.peek().is("ON"))
			{
				src.next();
				condition = resolver.parse(src, scope);
			}
			else if (src.peek().is("USING"))
			{
				src.next();
				src.expect("(");
				using = new NodeList<Expression>();
				do
					using.add(new ColumnReference(resolver.identifier(src)));
				while (comma(src));
				src.expect(")");
			}
			new TableRef.Builder(last).join(new Join(type, table, condition, using, null));
			last = table;
		}
		return first;
	}

	/**
	 * Returns "," or "INNER JOIN", "CROSS JOIN", "LEFT JOIN", "RIGHT JOIN", "FULL JOIN", "JOIN",
	 * consuming its tokens; OUTER is dropped, so "LEFT OUTER JOIN" gives "LEFT JOIN". On null
	 * nothing is consumed.
	 */
	private static String joinType(TokenReader src) throws Exception
	{
		Token t = src.peek();
		if (t.is(","))
		{
			src.next();
			return ",";
		}
		String type = null;
		if (t.is("INNER") || t.is("CROSS"))
			type = t.text.toUpperCase() + " JOIN";
		else if (t.is("LEFT") || t.is("RIGHT") || t.is("FULL"))
		{
			type = t.text.toUpperCase() + " JOIN";
			src.next();
			if (src.peek().is("OUTER"))
				src.next();
			src.expect("JOIN");
			return type;
		}
		else if (t.is("JOIN"))
			type = "JOIN";
		else
			return null;
		// INNER and CROSS must be followed by JOIN; a bare JOIN is consumed alone.
		src.next();
		if (!type.equals("JOIN"))
			src.expect("JOIN");
		return type;
	}

	/**
	 * function is false for DML targets, so "INSERT INTO t (a, b)" keeps "(a, b)" for the column
	 * list.
	 */
	private TableRef parseTableFactor(TokenReader src, ExpressionScope scope, boolean function) throws Exception
	{
		TableRef.Builder ref;
		if (src.peek().is("("))
		{
			src.next();
			// "(" followed by SELECT or another "(" is a derived table; anything else is a
			// parenthesized join group.
			if (src.peek().is("SELECT") || src.peek().is("("))
				ref = TableRef.builder(null, null, null).subQuery(parseQuery(src, scope));
			else
				ref = TableRef.builder(null, null, null).inner(parseFrom(src, scope));
			src.expect(")");
		}
		else
		{
			// Parts shift left at each dot: "c.s.t" ends as {c, s, t}, "t" alone as {null, null,
			// t}. A parameter such as "@tbl" or "?" may stand as the name.
			String[] parts = { null, null, src.peek().kind == Token.PARAM ? src.next().text : resolver.identifier(src) };
			while (src.peek().is("."))
			{
				src.next();
				parts[0] = parts[1];
				parts[1] = parts[2];
				parts[2] = resolver.identifier(src);
			}
			// Only the last part names the function, so "db.fn(1)" becomes TableFunction("fn").
			if (function && src.peek().is("("))
			{
				src.next();
				NodeList<Operand> args = src.peek().is(")") ? new NodeList<Operand>() : resolver.parseList(src, scope);
				src.expect(")");
				ref = new TableRef.Builder(new TableFunction(parts[2], args));
			}
			else
				ref = TableRef.builder(parts[0], parts[1], parts[2]);
		}
		if (src.peek().is("AS"))
		{
			src.next();
			ref.alias(resolver.identifier(src));
		}
		else if (NameResolver.isAlias(src.peek()))
			ref.alias(resolver.identifier(src));
		TableRef table = ref.build();
		// The table is rebuilt as a TableSource carrying catalog, schema, name, alias and
		// subquery; scope is cast to SelectNode.
		if (src.peek().is("PIVOT") || src.peek().is("UNPIVOT"))
			return new PivotParser().parsePivot(TableSource.builder(table.getCatalog(), table.getSchema(), table.getTableName())
				.alias(table.getAlias()).subQuery(table.getSubQuery()).build(), (SelectNode) scope, (TokenStream) src, resolver);
		return table;
	}

	/**	Reads INSERT INTO t [(cols)] VALUES (...), ... | query; UPDATE t SET c = v, ... [WHERE]; DELETE FROM t [WHERE]. */
	void readDml(DmlStatement stmt, StatementSource src) throws Exception
	{
		Token verb = src.next();
		// statementType is the verb's text uppercased.
		stmt.statementType = verb.text.toUpperCase();
		if (verb.is("INSERT"))
		{
			src.expect("INTO");
			stmt.setTableRef(parseTableFactor(src, null, false));
			// "(" followed by SELECT opens the source query, not a column list, so "INSERT INTO t
			// (SELECT ...)" goes to parseQuery.
			if (src.peek().is("(") && !((TokenStream) src).peek2().is("SELECT"))
			{
				src.next();
				do
					stmt.getColumns().add(new ColumnReference(resolver.identifier(src)));
				while (comma(src));
				src.expect(")");
			}
			if (src.peek().is("VALUES"))
			{
				src.next();
				do
				{
					src.expect("(");
					NodeList<Operand> row = resolver.parseList(src, null);
					src.expect(")");
					// Rows are kept as written; their lengths are not compared with the column
					// list.
					stmt.getValueRows().add(row.toArray(new Operand[row.size()]));
				}
				while (comma(src));
			}
			else
				stmt.setSource(parseQuery(src, null));
			// INSERT ends here and takes no WHERE.
			return;
		}
		if (verb.is("DELETE"))
			src.expect("FROM");
		stmt.setTableRef(parseTableFactor(src, null, false));
		if (verb.is("UPDATE"))
		{
			src.expect("SET");
			do
			{
				// Each "col = expr" is stored as an "=" Condition over the column and its value.
				NodeList<Operand> pair = new NodeList<Operand>();
				pair.add(new ColumnReference(resolver.identifier(src)));
				src.expect("=");
				pair.add(resolver.parse(src, null));
				stmt.getAssignments().add(new Condition("=", pair, false));
			}
			while (comma(src));
		}
		// WHERE is optional; without it the statement's where is left unset.
		if (src.peek().is("WHERE"))
		{
			src.next();
			stmt.setWhere(resolver.parse(src, null));
		}
	}

	/**	Reads a comma if one comes next. */
	static boolean comma(TokenReader src)
	{
		// Nothing is consumed when no comma follows, so the do-while lists above always read at
		// least one item.
		if (!src.peek().is(","))
			return false;
		src.next();
		return true;
	}
}
