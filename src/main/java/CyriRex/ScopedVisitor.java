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

	public void scan(BaseStatement node) throws Exception
	{
		if (!(node instanceof SelectableNode))
			return;
		new ExpressionVisitor()
		{
			@Override
			protected boolean canVisit(BaseStatement query) throws Exception
			{
				parent.visit(query, context, options);
				return false;
			}
		}.visitQuery((SelectableNode) node);
	}
}
