/*
 * Rewrites an expression tree by walking the operands of a query or DML statement and storing each
 * visit's result back in its slot. visitOperand rebuilds binary expressions and hands named ones
 * to visitExpression, which re-enters visitQuery for subqueries that canVisit accepts; subclasses
 * override these to replace nodes.
 */
package CyriRex;

/**	Walks the operands of an expression tree, and of the queries nested in it that canVisit allows. */
public abstract class ExpressionVisitor
{
	/**	Whether the walk enters a nested query. */
	protected boolean canVisit(BaseStatement query) throws Exception
	{
		return true;
	}

	/**	Visits a query's select items, join conditions, WHERE, GROUP BY, HAVING and ORDER BY; what a visit returns takes the operand's place. */
	protected void visitQuery(SelectableNode query) throws Exception
	{
		if (query instanceof CompoundNode)
		{
			// A compound query's two sides are visited before its own select items and clauses.
			visitQuery(((CompoundNode) query).getLeft());
			visitQuery(((CompoundNode) query).getRight());
		}
		NodeList<Expression> items = query.getSelectItems();
		for (int i = 0; i < items.size(); i++)
			items.set(i, (Expression) visitOperand(items.get(i)));
		visitFrom(query.getTableRef());
		query.setWhere(visitOperand(query.getWhere()));
		visitAll(query.getGroupBy());
		visitAll(query.getHaving());
		for (int i = 0; i < query.getOrderBy().size(); i++)
		{
			ColumnRef key = query.getOrderBy().get(i);
			// Rebuilding keeps the key's context, case rule and direction with the visited source.
			query.getOrderBy().set(i, new ColumnRef(visitOperand(key.getSource()), key.getContext(), key.isCaseSensitive(), key.isDescending()));
		}
	}

	/**	Visits UPDATE's SET items and the WHERE of UPDATE/DELETE. */
	protected void visitStatement(DmlStatement statement) throws Exception
	{
		for (Condition assignment : statement.getAssignments())
			visitOperand(assignment);
		statement.setWhere(visitOperand(statement.getWhere()));
	}

	private void visitAll(NodeList<Operand> operands) throws Exception
	{
		for (int i = 0; i < operands.size(); i++)
			operands.set(i, visitOperand(operands.get(i)));
	}

	private void visitFrom(TableRef ref) throws Exception
	{
		// Follows the chain through each join's table; a nested FROM item from getInner is walked
		// recursively before its join.
		for (; ref != null; ref = ref.getJoin() == null ? null : ref.getJoin().getTable())
		{
			visitFrom(ref.getInner());
			if (ref.getJoin() != null)
			{
				Join j = ref.getJoin();
				// The join is rebuilt around the visited condition; its table stays, so the loop
				// goes on down the same chain.
				new TableRef.Builder(ref).join(new Join(j.getJoinType(), j.getTable(), visitOperand(j.getCondition()), j.getUsing(), j.getHints()));
			}
		}
	}

	protected Operand visitOperand(Operand operand) throws Exception
	{
		if (operand instanceof Expression)
			return visitExpression((Expression) operand);
		if (operand instanceof BinaryExpression)
		{
			BinaryExpression e = (BinaryExpression) operand;
			return new BinaryExpression(e.getOperator(), visitOperand(e.getLeft()), visitOperand(e.getRight()));
		}
		// Anything else, null included, is returned unchanged, so an absent WHERE stays null.
		return operand;
	}

	protected Expression visitExpression(Expression expression) throws Exception
	{
		if (expression instanceof FunctionCall)
			visitAll(((FunctionCall) expression).getArguments());
		else if (expression instanceof Condition)
			visitAll(((Condition) expression).getOperands());
		else if (expression instanceof ParameterExpression)
		{
			// A parameter is copied with its visited value, then copyFrom restores name, alias and
			// quoting on the copy.
			ParameterExpression copy = new ParameterExpression(expression.getName(), (BinaryExpression) visitOperand(expression.getExpressionValue()), expression.isQuoted());
			copy.copyFrom(expression);
			return copy;
		}
		else if (expression instanceof SubqueryOperand && canVisit(((SubqueryOperand) expression).getQuery()))
			visitQuery(((SubqueryOperand) expression).getQuery());
		return expression;
	}
}
