/*
 * Parses the body of a PIVOT or UNPIVOT clause that follows a table source and wraps that source
 * in a new TableSource carrying a PivotSpec. parsePivot drives the steps in the order the clause
 * is written: the keyword, an opening parenthesis, the aggregate list up to FOR, the FOR columns,
 * the IN list, the closing parenthesis and an optional alias. The number of FOR columns picks the
 * IN-list form: several columns expect tuples, one column expects single values. Each IN entry
 * adds one name to a shared list of right-side aliases, which the spec keeps beside the parsed
 * values.
 */
package CyriRex;

public class PivotParser {
	
	/**
	 * Parses the aggregate expressions and leaves the stream just past the FOR keyword.
	 */
	private static NodeList<Expression> parseAggregates(SelectNode parent, TokenStream tokens) throws Exception {
		int start = tokens.getPosition();
		NodeList<Expression> valueList = ExpressionListParser.parseList(tokens, parent);
		
		String lastValue = valueList.get(valueList.size() - 1).getAlias();
		// The list parser can take FOR as the alias of the last expression, as in SUM(x) FOR; the
		// stream is then already past FOR, so the text between the two positions is trimmed, its
		// trailing FOR cut off and the remainder reparsed in a fresh TokenStream instead of
		// expecting FOR again.
		if (SettingsUtil.equalsIgnoreCase(lastValue, "FOR")) {
			// find the index of this token and cut it out
			int end = tokens.getPosition();
			String token = tokens.getText().substring(start, end).trim();
			String text = token.substring(0, token.length() - "FOR".length());
			
			TokenStream t = new TokenStream(text);
			valueList = ExpressionListParser.parseList(t, parent);
		} else {
			tokens.expect("FOR");
		}
		
		return valueList;
	}

	/**
	 * Reads one or more dotted column names, optionally in parentheses, separated by commas and
	 * ending at a closing parenthesis or at IN.
	 */
	private static NodeList<Expression> parseForColumns(TokenStream tokens, NameResolver resolver) throws Exception {
		
		NodeList<Expression> forColumns = new NodeList<Expression>();
		
		boolean hasParens = false;
		if (tokens.peek().is(Token.LEFT_PAREN.text)) {
			tokens.next();
			hasParens = true;
		}
		
		while (!tokens.isAtEnd()) {
			
			Token tk = tokens.next();
			String qualifier = null, name = resolver.toIdentifier(tk);
			// Each dotted part before the last is folded into the qualifier, so a.b.c gives
			// qualifier a.b and name c.
			while (tokens.peek().is(".")) {
				tokens.next();
				qualifier = qualifier == null ? name : qualifier + "." + name;
				name = resolver.toIdentifier(tokens.next());
			}
			forColumns.add(new ColumnReference(name, null, qualifier, false, null, null));
			
			tk = tokens.peek();
			if (tk.is(",")) {
				tokens.next();
				continue;
			} else if (tk.is(Token.RIGHT_PAREN.text)) {
				break;
			} else if (tk.is("IN")) {
				break;
			}
		}
		
		if (hasParens) {
			tokens.expect(Token.RIGHT_PAREN.text);
		}
		
		return forColumns;
	}
	
	/**
	 * Used when there are several FOR columns: each IN entry is a tuple, optionally parenthesised,
	 * that becomes one Operand array, and one alias per tuple is added to rightAliases.
	 */
	private NodeList<Operand[]> parseTupleInList(SelectNode parent, TokenStream tokens, NodeList<String> rightAliases, NameResolver resolver) throws Exception {
		
		tokens.expect("IN");
		tokens.expect(Token.LEFT_PAREN.text);

		NodeList<Operand[]> inColumns = new NodeList<Operand[]>();
		while (!tokens.isAtEnd()) {
			
			boolean hasParens = false;
			
			if (tokens.peek().is(Token.LEFT_PAREN.text)) {
				tokens.next();
				hasParens = true;
			}
			
			NodeList<Operand> columns = new NodeList<Operand>();
			// Holds the first token of each operand so that a tuple without an alias can be named
			// from them.
			NodeList<Token> tNames = new NodeList<Token>();
			while (!tokens.isAtEnd()) {
				
				Token token = tokens.peek();
				tNames.add(token);
				
				Operand rootOperand = NameResolver.parseOperand(tokens, parent);
				if (rootOperand == null) {
					throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.STMT, "Invalid expression."));
				}
				
				columns.add(rootOperand);
				
				token = tokens.peek();
				if (!token.is(",")) {
					break;
				}
				
				tokens.next();
			}
			
			if (hasParens) {
				tokens.expect(Token.RIGHT_PAREN.text);
			}
			
			inColumns.add(columns.toArray(new Operand[columns.size()]));
			
			String rhsName = "";
			Token nextToken = tokens.peek();
			// Anything other than a comma or closing parenthesis after the tuple is read as its
			// alias, with an optional AS before it; otherwise the name joins the tuple's first
			// tokens with underscores, so (x, y) is named x_y.
			boolean noAlias = !nextToken.is(",") && !nextToken.is(Token.RIGHT_PAREN.text); 
			if (noAlias) {
				
				if (nextToken.is("AS")) tokens.next();
					
				rhsName = tokenText(tokens.next());
			} else {
				rhsName = joinNames(tNames);
			}
			
			rightAliases.add(rhsName);
			
			nextToken = tokens.peek();
			if (nextToken.is(",")) {
				tokens.next();
			} else {
				break;
			}
		}

		tokens.expect(Token.RIGHT_PAREN.text);
		
		return inColumns;
	}
	
	/**
	 * Used for a single FOR column: every value goes into one Operand array, which is the only
	 * element of the returned list, while rightAliases still gets one name per value; a value
	 * without an alias is named by the text of its own first token.
	 */
	private NodeList<Operand[]> parseValueInList(SelectNode parent, TokenStream tokens, NodeList<String> rightAliases, NameResolver resolver) throws Exception {
		
		tokens.expect("IN");
		tokens.expect(Token.LEFT_PAREN.text);

		NodeList<Operand[]> inColumns = new NodeList<Operand[]>();
		NodeList<Operand> columns = new NodeList<Operand>();
		while (!tokens.isAtEnd()) {
			
			Token onlyToken = tokens.peek();
			
			Operand rootOperand = NameResolver.parseOperand(tokens, parent);
			if (rootOperand == null) {
				throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.STMT, "Invalid expression."));
			}
			
			columns.add(rootOperand);
			
			String rhsName = "";
			Token nextToken = tokens.peek();
			boolean noAlias = !nextToken.is(",") && !nextToken.is(Token.RIGHT_PAREN.text); 
			if (noAlias) {
				
				if (nextToken.is("AS")) tokens.next();
					
				rhsName = tokenText(tokens.next());
			} else {
				rhsName = tokenText(onlyToken);
			}
			
			rightAliases.add(rhsName);

			nextToken = tokens.peek();
			if (nextToken.is(",")) {
				tokens.next();
			} else {
				break;
			}
		}
		
		inColumns.add(columns.toArray(new Operand[columns.size()]));
		
		tokens.expect(Token.RIGHT_PAREN.text);
		
		return inColumns;
	}

	/**
	 * Any keyword other than PIVOT is treated as UNPIVOT, so the token at this point must already
	 * be known to be one of the two.
	 */
	public TableSource parsePivot(TableSource source, SelectNode parent, TokenStream tokens, NameResolver resolver) throws Exception {
		PivotKind kind;
		if (tokens.next().is("PIVOT")) {
			kind = PivotKind.PIVOT;
		} else {
			kind = PivotKind.UNPIVOT;
		}
		
		tokens.expect(Token.LEFT_PAREN.text);
		
		NodeList<Expression> aggregates = parseAggregates(parent, tokens);
		NodeList<Expression> forColumns = parseForColumns(tokens, resolver);
		
		NodeList<Operand[]> inColumns = null;
		NodeList<String> rightAliases = new NodeList<String>();
		// The count of FOR columns decides whether IN entries are read as tuples or as single
		// values.
		if (forColumns.size() > 1) {
			inColumns = parseTupleInList(parent, tokens, rightAliases, resolver);
		} else {
			inColumns = parseValueInList(parent, tokens, rightAliases, resolver);
		}
		
		tokens.expect(Token.RIGHT_PAREN.text);
		
		String from = sourceName(source);
		String alias = parseAlias(tokens, resolver);
		
		PivotSpec spec = new PivotSpec(kind, aggregates, forColumns, inColumns, rightAliases, from, alias);
		// The new source copies the catalog, schema, table, subquery, columns, hints and options
		// of the old one, but takes the alias that follows the pivot clause, drops any join clause
		// and attaches the spec.
		return TableSource.builder(source.getCatalog(), 
				source.getSchema(), 
				source.getTable())
			.subQuery(source.getSubQuery())
			.alias(alias)
			.columns(source.getColumns())
			.hints(source.getHints())
			.options(source.getOptions())
			.joinClause(null)
			.pivot(spec)
			.build();
	}
	
	/**
	 * A source named NESTED_QUERY gets an empty name in the spec; any other source passes its name
	 * through.
	 */
	protected String sourceName(TableSource source) {
		final String name;
		if (SettingsUtil.equals(source.getName(), "NESTED_QUERY", true)) {
			name = "";
		} else {
			name = source.getName();
		}
		
		return name;
	}
	
	/**
	 * Consumes an optional AS and then the next token if it qualifies as an alias; returns null
	 * when no alias token follows.
	 */
	protected String parseAlias(TokenStream tokens, NameResolver resolver) throws Exception {
		if (tokens.peek().is("AS")) tokens.next();
		Token token = tokens.peek();
		String alias = null;
		if (NameResolver.isAlias(token)) {
			tokens.next();
			
			alias = resolver.toIdentifier(token);
		}
		
		return alias;
	}
	
	/**
	 * Joins the names of the given tokens with underscores, in order, with no separator before the
	 * first.
	 */
	protected String joinNames(NodeList<Token> tokens) {
		boolean isFirst = true;
		StringBuilder name = new StringBuilder();
		for (Token token : tokens) {
			if (!isFirst) {
				name.append("_");
			}
			
			name.append(tokenText(token));
			
			isFirst = false;
		}
		
		return name.toString();
	}
	
	/** A name from a token: a string's or quoted name's value, else the text. */
	protected String tokenText(Token token) {
		
		return token.kind == Token.STRING || token.kind == Token.QUOTED ? token.value : token.text;
	}
	
	/**
	 * Keeps the full aggregate, FOR-column and IN lists; only the first element of each list is
	 * passed to the superclass.
	 */
	static class PivotSpec extends FunctionSignature {

		private final NodeList<Expression> aggregates;
		private final NodeList<Expression> forColumns;
		private final NodeList<Operand[]> inValues;
		private final NodeList<String> inNames;
		private final String alias;

		/**
		 * Creates a new pivot specification with the given parameters.
		 */
		public PivotSpec(PivotKind aJType, NodeList<Expression> aAggregates,
				NodeList<Expression> aForColumns,
				NodeList<Operand[]> aInValues,
				NodeList<String> anInNames, String aSource, String anAlias) {
			super(aJType, aAggregates.get(0), aForColumns.get(0),
					aInValues.get(0), aSource);
			aggregates = aAggregates;
			forColumns = aForColumns;
			// IN values are rewritten before being stored, and the list and arrays passed in are
			// changed in place rather than copied.
			inValues = wrapStringLiterals(aInValues);
			inNames = anInNames;
			alias = anAlias;
		}

		public NodeList<String> getInNames() {
			return inNames;
		}

		public NodeList<Expression> getAggregates() {
			return aggregates;
		}

		public NodeList<Expression> getForColumns() {
			return forColumns;
		}

		public NodeList<Operand[]> getInValues() {
			return inValues;
		}

		/**
		 * Replaces every {@link ColumnReference} in the given list of arrays
		 * with a string {@link Literal} holding its name.
		 * 
		 * @param aNodeList
		 *            A list of arrays of {@link Operand} nodes to be
		 *            searched for column references.
		 * 
		 * @return The given <code>NodeList</code> with
		 *         <code>ColumnReference</code> values replaced with
		 *         {@link Literal}.
		 */
		private NodeList<Operand[]> wrapStringLiterals(
				NodeList<Operand[]> aNodeList) {
			// Bare names in an IN list thus become string values: an unquoted x is stored as a
			// string literal x; null arrays and operands of any other kind are left as they are.
			for (int i = 0; i < aNodeList.size(); i++) {
				Operand[] op = aNodeList.get(i);
				if (op == null) {
					continue;
				}
				for (int j = 0; j < op.length; j++) {
					if (!(op[j] instanceof ColumnReference)) {
						continue;
					}
					op[j] = new Literal(new LiteralValue(DataType.STRING,
							((ColumnReference) op[j]).getName()));
				}
			}
			return aNodeList;
		}
	}
}
