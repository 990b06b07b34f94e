package CyriRex;

/**	Prints statement trees as the dialect's SQL text. */
public class SqlGenerator
{
	private final BaseDialect dialect;
	private final TextFormatter formatter;
	private BaseStatement statement;

	private SqlGenerator(BaseDialect dialect)
	{
		this.dialect = dialect;
		this.formatter = TextFormatter.forDialect(dialect);
	}

	public static SqlGenerator forDialect(BaseDialect dialect)
	{
		return new SqlGenerator(dialect);
	}

	public void setStatement(BaseStatement statement)
	{
		this.statement = statement;
	}

	public String build() throws Exception
	{
		return generate(statement);
	}

	public String generate(BaseStatement tree) throws Exception
	{
		if (tree instanceof RawStatement)
			return ((RawStatement) tree).getText();
		if (tree instanceof SelectableNode)
			return query((SelectableNode) tree);
		if (tree instanceof DmlStatement)
			return dml((DmlStatement) tree);
		throw ErrorFactory.create(ErrorCategory.SQL, "Cannot print the statement {0}.", new Object[] { String.valueOf(tree) });
	}

	private String query(SelectableNode q) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		if (q instanceof CompoundNode)
		{
			CompoundNode c = (CompoundNode) q;
			sb.append(term(c.getLeft())).append(' ').append(c.getOperator()).append(' ').append(term(c.getRight()));
		}
		else
		{
			sb.append(q.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
			int n = 0;
			for (Expression item : q.getSelectItems())
			{
				sb.append(n++ > 0 ? ", " : "").append(formatter.format(item));
				if (item.hasAlias() && !(item instanceof Wildcard))
					sb.append(" AS ").append(formatter.quote(item.getAlias()));
			}
			if (q.getTableRef() != null)
				sb.append(" FROM ").append(from(q.getTableRef()));
			if (q.getWhere() != null)
				sb.append(" WHERE ").append(formatter.format(q.getWhere()));
			if (!q.getGroupBy().isEmpty())
				sb.append(" GROUP BY ").append(formatter.list(q.getGroupBy()));
			if (!q.getHaving().isEmpty())
				sb.append(" HAVING ").append(formatter.format(q.getHaving().get(0)));
		}
		for (int i = 0; i < q.getOrderBy().size(); i++)
		{
			ColumnRef key = q.getOrderBy().get(i);
			sb.append(i == 0 ? " ORDER BY " : ", ").append(formatter.format(key.getSource())).append(key.isDescending() ? " DESC" : "");
		}
		OffsetFetch of = q.getOffsetFetch();
		sb.append(of != null ? dialect.formatLimit(of.getLimit(), of.getOffset()) : dialect.formatLimit(q.getLimit(), q.getOffset()));
		return sb.toString();
	}

	/**	A branch of a set operation, in parentheses when it has its own set operation, order or limits. */
	private String term(SelectableNode q) throws Exception
	{
		boolean wrap = q instanceof CompoundNode || !q.getOrderBy().isEmpty() || q.getLimit() != null
			|| q.getOffset() != null || q.getOffsetFetch() != null;
		return wrap ? "(" + query(q) + ")" : query(q);
	}

	private String from(TableRef ref) throws Exception
	{
		StringBuilder sb = new StringBuilder(table(ref));
		for (Join j = ref.getJoin(); j != null; j = j.getTable().getJoin())
		{
			sb.append(j.getJoinType().equals(",") ? ", " : " " + j.getJoinType() + " ").append(table(j.getTable()));
			if (j.getCondition() != null)
				sb.append(" ON ").append(formatter.format(j.getCondition()));
			if (j.getUsing() != null)
				sb.append(" USING (").append(formatter.list(j.getUsing())).append(')');
		}
		return sb.toString();
	}

	private String table(TableRef ref) throws Exception
	{
		String text;
		if (ref instanceof TableFunction)
			text = ((TableFunction) ref).getName() + "(" + formatter.list(((TableFunction) ref).getArguments()) + ")";
		else if (ref.getSubQuery() != null)
			text = "(" + generate(ref.getSubQuery()) + ")";
		else if (ref.getInner() != null)
			text = "(" + from(ref.getInner()) + ")";
		else
			text = (ref.getCatalog() != null ? formatter.quote(ref.getCatalog()) + "." : "")
				+ (ref.getSchema() != null ? formatter.quote(ref.getSchema()) + "." : "") + formatter.quote(ref.getTableName());
		return ref.getAlias() != null ? text + " AS " + formatter.quote(ref.getAlias()) : text;
	}

	private String dml(DmlStatement s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		String type = s.getStatementType();
		if (type.equals("INSERT"))
		{
			sb.append("INSERT INTO ").append(table(s.getTableRef()));
			if (!s.getColumns().isEmpty())
				sb.append(" (").append(formatter.list(s.getColumns())).append(')');
			if (s.getSource() != null)
				return sb.append(' ').append(generate(s.getSource())).toString();
			sb.append(" VALUES ");
			for (int i = 0; i < s.getValueRows().size(); i++)
			{
				NodeList<Operand> row = new NodeList<Operand>();
				row.addAll(java.util.Arrays.asList(s.getValueRows().get(i)));
				sb.append(i > 0 ? ", (" : "(").append(formatter.list(row)).append(')');
			}
			return sb.toString();
		}
		if (type.equals("UPDATE"))
			sb.append("UPDATE ").append(table(s.getTableRef())).append(" SET ").append(formatter.list(s.getAssignments()));
		else
			sb.append("DELETE FROM ").append(table(s.getTableRef()));
		if (s.getWhere() != null)
			sb.append(" WHERE ").append(formatter.format(s.getWhere()));
		return sb.toString();
	}
}
