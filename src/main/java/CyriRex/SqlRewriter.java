/*
 * Walks a statement's table references into set-operation branches, DML sources, joins, nested
 * joins and derived tables, and offers each plain table to rewriteStatement as an expression.
 */
package CyriRex;

/**	Rewrites the tables of a statement's FROM (or its DML target), each seen as a TableExpression; subclasses override the hooks. */
public abstract class SqlRewriter
{
	protected TableIdentifier rewriteIdentifier(TableIdentifier id) throws Exception
	{
		return id;
	}

	protected Expression rewriteStatement(Expression stmt) throws Exception
	{
		return stmt;
	}

	/**	Runs the hooks over the FROM tables, joins, nested joins and derived tables of statement. */
	public void rewrite(BaseStatement statement) throws Exception
	{
		if (statement instanceof CompoundNode)
		{
			rewrite(((CompoundNode) statement).getLeft());
			rewrite(((CompoundNode) statement).getRight());
		}
		if (statement.getTableRef() != null)
			statement.setTableRef(rewriteFrom(statement.getTableRef()));
		if (statement instanceof DmlStatement && ((DmlStatement) statement).getSource() != null)
			rewrite(((DmlStatement) statement).getSource());
	}

	private TableRef rewriteFrom(TableRef head) throws Exception
	{
		TableRef first = rewriteTable(head);
		for (TableRef ref = first; ref.getJoin() != null; ref = ref.getJoin().getTable())
		{
			Join j = ref.getJoin();
			TableRef table = rewriteTable(j.getTable());
			// A replaced table is set into a fresh Join keeping the old type, condition, USING
			// list and hints.
			if (table != j.getTable())
				new TableRef.Builder(ref).join(new Join(j.getJoinType(), table, j.getCondition(), j.getUsing(), j.getHints()));
		}
		return first;
	}

	protected TableRef rewriteTable(TableRef ref) throws Exception
	{
		if (ref.getSubQuery() != null)
			rewrite(ref.getSubQuery());
		if (ref.isNested())
			new TableRef.Builder(ref).inner(rewriteFrom(ref.getInner()));
		// Derived tables and nested joins are rewritten inside but returned as they are.
		if (ref.isVirtual() || ref.isNested())
			return ref;
		TableIdentifier id = new TableIdentifier(ref.getCatalog(), ref.getSchema(), ref.getTableName(), null);
		// A table without an alias is offered as a name expression, one with an alias as a table
		// expression.
		Expression table = ref.getAlias() == null ? new TableNameExpression(id) : new TableExpression(id, ref.getAlias(), null, null, null);
		Expression result = rewriteStatement(table);
		// Returning the very same object means no change, and the reference is kept.
		if (result == table)
			return ref;
		TableIdentifier name = ((TableExpression) result).getTable();
		// The new reference takes the alias the hook gave, else the identifier's, and keeps the
		// old join so the chain continues.
		return TableRef.builder(name.getCatalog(), name.getSchema(), name.getName())
			.alias(result.hasAlias() ? result.getAlias() : name.getAlias()).join(ref.getJoin()).build();
	}
}
