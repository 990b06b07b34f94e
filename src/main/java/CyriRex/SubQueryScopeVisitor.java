package CyriRex;

import java.util.List;

/**	Walks the subqueries of a query's criteria, scope by scope, handing each to the parent visitor when there is one. */
public class SubQueryScopeVisitor
{
	private final TreeVisitor parent;
	private final List<Exception> errors;

	public SubQueryScopeVisitor(CriteriaKind kind, TreeVisitor parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}

	public void visitSelect(SelectableNode query, final VisitContext context, final VisitOptions options)
	{
		ExpressionVisitor walker = new ExpressionVisitor()
		{
			@Override
			protected boolean canVisit(BaseStatement subquery) throws Exception
			{
				if (parent != null)
					parent.visit(subquery, context, options);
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
			errors.add(ex);
		}
	}
}
