/*
 * Base for passes over a statement's criteria: accepts picks the statements a pass handles and
 * visit does its work, using the kind, visit context and error list given at construction. holds
 * feeds each criterion through an ExpressionVisitor and reports whether any expression met the
 * kind.
 */
package CyriRex;

import java.util.List;

/**	A pass over a statement's criteria (WHERE and HAVING): accepts picks the statements it is for, visit runs it. */
public abstract class CriteriaVisitor
{
	protected final CriteriaKind kind;
	protected final VisitContext context;
	protected final List<Exception> errors;

	protected CriteriaVisitor(CriteriaKind kind, VisitContext context, List<Exception> errors)
	{
		this.kind = kind;
		this.context = context;
		this.errors = errors;
	}

	public abstract void visit(BaseStatement statement, VisitOptions options);

	protected abstract boolean accepts(BaseStatement statement);

	/**	Whether the criteria hold what this pass's kind looks for. */
	protected boolean isCriteriaMatch(BaseStatement statement)
	{
		return holds(statement, kind);
	}

	protected boolean hasSubQuery(BaseStatement statement)
	{
		// Statements that are not a SelectableNode give false without any scan.
		return statement instanceof SelectableNode && holds(statement, CriteriaKind.CriteriaWithSubQuery);
	}

	private static boolean holds(BaseStatement statement, final CriteriaKind kind)
	{
		final boolean[] found = { false };
		ExpressionVisitor finder = new ExpressionVisitor()
		{
			@Override
			protected boolean canVisit(BaseStatement query)
			{
				return false;
			}

			@Override
			protected Expression visitExpression(Expression e) throws Exception
			{
				// For CriteriaWithNot only a Condition whose operator is NOT counts; NOT LIKE, NOT
				// IN and the like keep their own operator and set the negated flag instead.
				found[0] |= kind == CriteriaKind.CriteriaWithSubQuery ? e instanceof SubqueryOperand
					: e instanceof Condition && ((Condition) e).getOperator().equals("NOT");
				return super.visitExpression(e);
			}
		};
		try
		{
			for (Operand criterion : new StatementWrapper(statement).getCriteria())
				finder.visitOperand(criterion);
		}
		catch (Exception ex)
		{
			// Any visitor exception is rethrown unchecked, so callers declare none.
			throw new IllegalStateException(ex);
		}
		return found[0];
	}
}
