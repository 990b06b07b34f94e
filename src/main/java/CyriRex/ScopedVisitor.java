package CyriRex;

import java.util.List;

/**	Hands each query nested in a statement's expressions (its inner scopes) to the parent visitor. */
public class ScopedVisitor
{
	private final TreeVisitor parent;
	private final VisitContext context;
	private final VisitOptions options;

	public ScopedVisitor(TreeVisitor parent, List<Exception> errors, VisitContext context, VisitOptions options)
	{
		this.parent = parent;
		this.context = context;
		this.options = options;
	}

	/**	Scans a query, or the SET and WHERE of an UPDATE/DELETE. */
	public void scan(BaseStatement node) throws Exception
	{
		ExpressionVisitor scanner = new ExpressionVisitor()
		{
			@Override
			protected boolean canVisit(BaseStatement query) throws Exception
			{
				parent.visit(query, context, options);
				return false;
			}
		};
		if (node instanceof SelectableNode)
			scanner.visitQuery((SelectableNode) node);
		else if (node instanceof DmlStatement)
			scanner.visitStatement((DmlStatement) node);
	}
}
