package CyriRex;

/**	A rule rewriting expressions of a query clause: isApplicable tells whether it applies to one, collectTargets gives the nodes to rewrite. */
public abstract class RewriteRule
{
	protected RewriteRule(RewriteContext context)
	{
	}

	protected abstract boolean isApplicable(RewriteContext ctx, Expression expression) throws Exception;

	protected abstract NodeList<Expression> collectTargets(RewriteContext ctx, Feature feature, Expression expression) throws Exception;

	protected abstract String[] getRuleNames();
}
