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

	/**	Where the rule applies, puts a copy of the aliased select item (without its alias) in the place of each target that names a select-list alias. */
	public void apply(final RewriteContext ctx, Feature feature, Expression expression) throws Exception
	{
		if (!isApplicable(ctx, expression))
			return;
		final NodeList<Expression> targets = collectTargets(ctx, feature, expression);
		new ExpressionVisitor()
		{
			@Override
			protected Expression visitExpression(Expression e) throws Exception
			{
				if (!targets.contains(e))
					return super.visitExpression(e);
				for (Expression item : ctx.getQuery().getSelectItems())
				{
					if (SettingsUtil.equalsIgnoreCase(item.getAlias(), e.getName()))
					{
						Expression copy = (Expression) item.clone();
						copy.setAlias(null);
						return copy;
					}
				}
				return e;
			}
		}.visitOperand(expression);
	}
}
