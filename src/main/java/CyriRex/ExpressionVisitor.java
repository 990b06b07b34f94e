package CyriRex;

/**	Walks the operands of an expression tree, and of the queries nested in it that canVisit allows. */
public abstract class ExpressionVisitor
{
	/**	Whether the walk enters a nested query. */
	protected boolean canVisit(BaseStatement query) throws Exception
	{
		return true;
	}

	/**	Visits a query's select items, join conditions, WHERE, GROUP BY, HAVING and ORDER BY. */
	protected void visitQuery(SelectableNode query) throws Exception
	{
		if (query instanceof CompoundNode)
		{
			visitQuery(((CompoundNode) query).getLeft());
			visitQuery(((CompoundNode) query).getRight());
		}
		for (Expression item : query.getSelectItems())
			visitOperand(item);
		visitFrom(query.getTableRef());
		visitOperand(query.getWhere());
		for (Operand o : query.getGroupBy())
			visitOperand(o);
		for (Operand o : query.getHaving())
			visitOperand(o);
		for (ColumnRef key : query.getOrderBy())
			visitOperand(key.getSource());
	}

	private void visitFrom(TableRef ref) throws Exception
	{
		for (; ref != null; ref = ref.getJoin() == null ? null : ref.getJoin().getTable())
		{
			visitFrom(ref.getInner());
			if (ref.getJoin() != null)
				visitOperand(ref.getJoin().getCondition());
		}
	}

	protected Operand visitOperand(Operand operand) throws Exception
	{
		if (operand instanceof Expression)
			return visitExpression((Expression) operand);
		if (operand instanceof BinaryExpression)
		{
			visitOperand(((BinaryExpression) operand).getLeft());
			visitOperand(((BinaryExpression) operand).getRight());
		}
		return operand;
	}

	protected Expression visitExpression(Expression expression) throws Exception
	{
		if (expression instanceof FunctionCall)
		{
			for (Operand o : ((FunctionCall) expression).getArguments())
				visitOperand(o);
		}
		else if (expression instanceof Condition)
		{
			for (Operand o : ((Condition) expression).getOperands())
				visitOperand(o);
		}
		else if (expression instanceof ParameterExpression)
			visitOperand(expression.getExpressionValue());
		else if (expression instanceof SubqueryOperand && canVisit(((SubqueryOperand) expression).getQuery()))
			visitQuery(((SubqueryOperand) expression).getQuery());
		return expression;
	}
}
