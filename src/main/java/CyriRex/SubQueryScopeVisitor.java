/*
 * Walks the WHERE and HAVING criteria of a query, calling visitSelect again on each subquery it
 * meets, so nested subqueries are visited at every depth.
 */
package CyriRex;

import java.util.List;

/**	Walks the subqueries of a query's criteria, scope by scope. */
public class SubQueryScopeVisitor
{
	private final List<Exception> errors;

	public SubQueryScopeVisitor(CriteriaKind kind, TreeVisitor parent, List<Exception> errors)
	{
		this.errors = errors;
	}

	public void visitSelect(SelectableNode query, final VisitContext context, final VisitOptions options)
	{
		ExpressionVisitor walker = new ExpressionVisitor()
		{
			@Override
			protected boolean canVisit(BaseStatement subquery) throws Exception
			{
				visitSelect((SelectableNode) subquery, context, options);
				return false;
			}
		};
		try
		{
			for (Operand criterion : new StatementWrapper(query).getCriteria())
				walker.visitOperand(criterion);
		}
		catch (Exception ex)
		{
			// An exception ends this query's walk and is collected instead of thrown.
			errors.add(ex);
		}
	}
}
