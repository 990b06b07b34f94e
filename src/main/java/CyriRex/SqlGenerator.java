/*
 * Turns a statement tree into SQL text: generate dispatches on the node kind, query and dml build
 * the clauses, and from, table and target print the FROM chain. Expressions, identifiers and lists
 * go through a TextFormatter made for the dialect, while the dialect formats the row limit. PIVOT
 * and UNPIVOT are not printed as such but rewritten into plain SELECTs, whose column lists come
 * from columns(), which needs metadata for base tables.
 */
package CyriRex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**	Prints statement trees as the dialect's SQL text. */
public class SqlGenerator
{
	/**
	 * Used here only to format the row-limit clause; the formatter is built from it.
	 */
	private final BaseDialect dialect;
	private final TextFormatter formatter;
	private BaseStatement statement;
	/**
	 * May stay null; then a base table under PIVOT has no known columns and printing fails.
	 */
	private MetadataStatement metadata;

	private SqlGenerator(BaseDialect dialect)
	{
		this.dialect = dialect;
		this.formatter = TextFormatter.forDialect(dialect);
	}

	public static SqlGenerator forDialect(BaseDialect dialect)
	{
		return new SqlGenerator(dialect);
	}

	/**	The metadata that gives the columns of a table under PIVOT or UNPIVOT. */
	public SqlGenerator setMetadata(MetadataStatement metadata)
	{
		this.metadata = metadata;
		return this;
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
		// ORDER BY and the limit come after both branches of a compound, so they apply to the
		// whole set operation; ASC is never written.
		for (int i = 0; i < q.getOrderBy().size(); i++)
		{
			ColumnRef key = q.getOrderBy().get(i);
			sb.append(i == 0 ? " ORDER BY " : ", ").append(formatter.format(key.getSource())).append(key.isDescending() ? " DESC" : "");
		}
		OffsetFetch of = q.getOffsetFetch();
		// An OffsetFetch takes precedence; otherwise limit and offset go to the dialect, null ones
		// included.
		sb.append(of != null ? dialect.formatLimit(of.getLimit(), of.getOffset()) : dialect.formatLimit(q.getLimit(), q.getOffset()));
		return sb.toString();
	}

	/**	A branch of a set operation, in parentheses when it has its own set operation, order or limits. */
	private String term(SelectableNode q) throws Exception
	{
		// Wrapping keeps a branch's own ORDER BY or limit from reading as the whole query's, and
		// keeps nested set operations grouped: A UNION (B EXCEPT C).
		boolean wrap = q instanceof CompoundNode || !q.getOrderBy().isEmpty() || q.getLimit() != null
			|| q.getOffset() != null || q.getOffsetFetch() != null;
		return wrap ? "(" + query(q) + ")" : query(q);
	}

	private String from(TableRef ref) throws Exception
	{
		StringBuilder sb = new StringBuilder(table(ref));
		for (Join j = ref.getJoin(); j != null; j = j.getTable().getJoin())
		{
			// A comma join prints as ", t2", any other type as " LEFT JOIN t2", its text as given.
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
		// A pivoted source becomes a derived table of the rewritten SELECT; the column names it
		// collects are not needed here.
		String text = ref instanceof TableSource && ((TableSource) ref).getPivot() != null
			? "(" + pivot((TableSource) ref, new ArrayList<String>()) + ")" : target(ref);
		return ref.getAlias() != null ? text + " AS " + formatter.quote(ref.getAlias()) : text;
	}

	/**	A FROM item without its alias or pivot; DML targets are printed so, as Presto's INSERT, UPDATE and DELETE take no alias. */
	private String target(TableRef ref) throws Exception
	{
		// Checked in order: table function, derived table, parenthesized nested join, then the
		// name with catalog and schema only where set, so schema s and table t print as s.t with
		// the formatter's quoting.
		if (ref instanceof TableFunction)
			return ((TableFunction) ref).getName() + "(" + formatter.list(((TableFunction) ref).getArguments()) + ")";
		if (ref.getSubQuery() != null)
			return "(" + generate(ref.getSubQuery()) + ")";
		if (ref.getInner() != null)
			return "(" + from(ref.getInner()) + ")";
		return (ref.getCatalog() != null ? formatter.quote(ref.getCatalog()) + "." : "")
			+ (ref.getSchema() != null ? formatter.quote(ref.getSchema()) + "." : "") + formatter.quote(ref.getTableName());
	}

	/**
		A PIVOT as conditional aggregation grouped by the other columns; an UNPIVOT as a UNION ALL of one SELECT
		per IN item, without the NULL values. Adds the names of the columns it gives to names.
	*/
	private String pivot(TableSource src, List<String> names) throws Exception
	{
		PivotParser.PivotSpec spec = src.getPivot();
		List<Operand[]> items = new ArrayList<Operand[]>();
		// Several FOR columns give one tuple per IN item; a single one gives one value per item,
		// each wrapped alone: FOR c IN (1, 2) gives [1] and [2].
		if (spec.getForColumns().size() > 1)
			items.addAll(spec.getInValues());
		else
			for (Operand value : spec.getInValues().get(0))
				items.add(new Operand[] { value });
		List<String> columns = columns(src), used = new ArrayList<String>();
		// Printed through target, not table, so the pivot is not printed again inside itself and
		// the alias stays on the outer derived table.
		String from = " FROM " + target(src);
		if (spec.getType() == PivotKind.UNPIVOT)
		{
			if (spec.getAggregates().size() != 1 || spec.getForColumns().size() != 1)
				throw ErrorFactory.create(ErrorCategory.SQL, "UNPIVOT takes one value column and one FOR column.");
			for (Operand[] item : items)
				used.add(item[0].getValue().asString(""));
			String kept = "";
			for (String column : others(columns, used, names))
				kept += formatter.quote(column) + ", ";
			String label = spec.getForColumns().get(0).getName(), value = spec.getAggregates().get(0).getName();
			names.add(label);
			names.add(value);
			StringBuilder sb = new StringBuilder();
			// One SELECT per IN item: over columns id, a, b with IN (a, b) this gives SELECT id,
			// the name of a AS k, a AS v FROM t WHERE a IS NOT NULL, then UNION ALL the same for
			// b.
			for (int i = 0; i < items.size(); i++)
			{
				String column = formatter.quote(used.get(i));
				sb.append(i > 0 ? " UNION ALL SELECT " : "SELECT ").append(kept)
					.append(formatter.format(new Literal(DataType.STRING, spec.getInNames().get(i)))).append(" AS ").append(formatter.quote(label))
					.append(", ").append(column).append(" AS ").append(formatter.quote(value)).append(from).append(" WHERE ").append(column).append(" IS NOT NULL");
			}
			return sb.toString();
		}
		for (Expression column : spec.getForColumns())
			used.add(column.getName());
		// Every column an aggregate reads counts as used, so it is neither kept nor grouped by;
		// super continues into nested expressions.
		ExpressionVisitor visitor = new ExpressionVisitor()
		{
			@Override
			protected Expression visitExpression(Expression e) throws Exception
			{
				if (e instanceof ColumnReference)
					used.add(e.getName());
				return super.visitExpression(e);
			}
		};
		for (Expression agg : spec.getAggregates())
			visitor.visitOperand(agg);
		List<String> select = new ArrayList<String>();
		for (String column : others(columns, used, names))
			select.add(formatter.quote(column));
		// The kept columns lead the SELECT and are also its GROUP BY keys.
		int grouped = select.size();
		for (int i = 0; i < items.size(); i++)
		{
			Operand[] values = items.get(i);
			if (values.length != spec.getForColumns().size())
				throw ErrorFactory.create(ErrorCategory.SQL, "Each PIVOT IN item takes one value per FOR column.");
			Operand when = null;
			for (int j = 0; j < values.length; j++)
			{
				Operand eq = new Condition("=", NodeList.<Operand>of(new ColumnReference(spec.getForColumns().get(j).getName()), values[j]), false);
				when = when == null ? eq : new Condition("AND", NodeList.of(when, eq), false);
			}
			for (Expression agg : spec.getAggregates())
			{
				FunctionCall f = (FunctionCall) agg;
				NodeList<Operand> args = new NodeList<Operand>();
				args.addAll(f.getArguments());
				// The first argument is swapped for a CASE on the item's condition; with no
				// argument or *, a literal 1 stands in, so COUNT(*) takes 1 where the item
				// matches.
				Operand value = args.isEmpty() || args.get(0) instanceof Wildcard ? new Literal(DataType.NUMBER, 1) : args.get(0);
				Condition pick = new Condition("CASE", NodeList.of(null, when, value), false);
				if (args.isEmpty())
					args.add(pick);
				else
					args.set(0, pick);
				// The IN item's name, suffixed with the aggregate's alias only when there are
				// several aggregates: item q1 with SUM(x) AS s and COUNT(*) AS n gives q1_s and
				// q1_n, with SUM alone q1.
				String name = spec.getInNames().get(i) + (spec.getAggregates().size() > 1 && agg.hasAlias() ? "_" + agg.getAlias() : "");
				names.add(name);
				select.add(formatter.format(new FunctionCall(f.getName(), f.getOwner(), args, null, f.getOptions())) + " AS " + formatter.quote(name));
			}
		}
		// When every source column is used, no GROUP BY is written and the pivot yields one row.
		return "SELECT " + String.join(", ", select) + from
			+ (grouped > 0 ? " GROUP BY " + String.join(", ", select.subList(0, grouped)) : "");
	}

	/**	The columns but the used ones, in order; adds them to names. */
	private static List<String> others(List<String> columns, List<String> used, List<String> names)
	{
		List<String> others = new ArrayList<String>();
		for (String column : columns)
			if (used.stream().noneMatch(column::equalsIgnoreCase))
				others.add(column);
		names.addAll(others);
		return others;
	}

	/**
		The columns a FROM item's source gives, in order: a table's from the metadata, a derived table's from its
		labels (the generated ones where an item has none), a * from the tables it stands for.
	*/
	private List<String> columns(TableRef ref) throws Exception
	{
		List<String> names = new ArrayList<String>();
		SelectableNode q = ref.getSubQuery();
		// A set operation's columns come from its first branch, so the left branches are followed
		// down.
		while (q instanceof CompoundNode)
			q = ((CompoundNode) q).getLeft();
		if (q == null && metadata != null && ref.getTableName() != null)
		{
			// Rows are ordered by ordinal, and only those whose table name equals the reference's,
			// case ignored, are kept.
			ColumnInfo[] infos = metadata.getColumns(ref.getCatalog(), ref.getSchema(), ref.getTableName(), null);
			Arrays.sort(infos, Comparator.comparingInt(c -> c.ordinal));
			for (ColumnInfo c : infos)
				if (c.tableName.equalsIgnoreCase(ref.getTableName()))
					names.add(c.columnName);
		}
		else if (q != null && q.getSelectItems().stream().anyMatch(e -> !e.hasAlias() && !(e instanceof ColumnReference) && !(e instanceof Wildcard)))
		{
			List<Exception> errors = new ArrayList<Exception>();
			new ColumnAliasRewriter(null, errors).visit(ref.getSubQuery(), null, null);
			if (!errors.isEmpty())
				throw errors.get(0);
		}
		for (Expression item : q != null ? q.getSelectItems() : List.<Expression>of())
		{
			if (item instanceof Wildcard)
			{
				// A * spans every table in the FROM chain, t.* only the one whose alias, or name
				// when it has none, equals t; a pivoted table adds its pivot's output columns.
				for (TableRef t = q.getTableRef(); t != null; t = t.getJoin() != null ? t.getJoin().getTable() : null)
				{
					String table = t.getAlias() != null ? t.getAlias() : t.getTableName();
					if (((Wildcard) item).getTableName() == null || ((Wildcard) item).getTableName().equalsIgnoreCase(table))
					{
						if (t instanceof TableSource && ((TableSource) t).getPivot() != null)
							pivot((TableSource) t, names);
						else
							names.addAll(columns(t));
					}
				}
			}
			else if (item.hasAlias() || item instanceof ColumnReference)
				names.add(item.hasAlias() ? item.getAlias() : item.getName());
			else
				throw ErrorFactory.create(ErrorCategory.SQL, "Name the column {0} of the PIVOT source with AS.", formatter.format(item));
		}
		// Finding nothing, as for a base table with no metadata set, is an error.
		if (names.isEmpty())
			throw ErrorFactory.create(ErrorCategory.SQL, "The columns of the PIVOT source {0} are not known.", target(ref));
		return names;
	}

	private String dml(DmlStatement s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		String type = s.getStatementType();
		if (type.equals("INSERT"))
		{
			sb.append("INSERT INTO ").append(target(s.getTableRef()));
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
		// Any type other than INSERT and UPDATE is printed as DELETE FROM.
		if (type.equals("UPDATE"))
			sb.append("UPDATE ").append(target(s.getTableRef())).append(" SET ").append(formatter.list(s.getAssignments()));
		else
			sb.append("DELETE FROM ").append(target(s.getTableRef()));
		if (s.getWhere() != null)
			sb.append(" WHERE ").append(formatter.format(s.getWhere()));
		return sb.toString();
	}
}
