/*
 * Rewrite rule registered under the ReplaceAliasInOrderBy and ReplaceAliasInHaving names, aimed at
 * column references that AliasResolver resolves to an alias. isApplicable and collectTargets each
 * run a fresh AliasCollector over the expression. The rule applies when at least one alias
 * reference is found, and its targets are the other reference expressions followed by the alias
 * references.
 */
package CyriRex;

public class ReplaceAliasRule extends RewriteRule {
	public ReplaceAliasRule(RewriteContext context) {
		super(context);
	}

	@Override
	protected boolean isApplicable(RewriteContext ctx, Expression expression) throws Exception {
		AliasCollector aliasCollector = new AliasCollector(ctx);
		aliasCollector.collectRefs(expression);
		NodeList aliases = aliasCollector.getAliasRefs();
		return !aliases.isEmpty();
	}

	@Override
	protected NodeList<Expression> collectTargets(RewriteContext ctx, Feature feature, Expression expression) throws Exception {
		AliasCollector aliasCollector = new AliasCollector(ctx);
		aliasCollector.collectRefs(expression);
		NodeList aliases = aliasCollector.getAliasRefs();
		NodeList others = aliasCollector.getOtherRefs();
		NodeList result = new NodeList();
		if (!others.isEmpty())
			result.addAll(others);
		result.addAll(aliases);
		return result;
	}

	@Override
	protected String[] getRuleNames() {
		return new String[] { "ReplaceAliasInOrderBy", "ReplaceAliasInHaving" };
	}
	
	/**
	 * Walks an expression tree and sorts references into an alias list and an other list.
	 * Subqueries are not entered, and reference expressions are recorded without visiting their
	 * contents.
	 */
	class AliasCollector extends ExpressionVisitor {
		private final RewriteContext context;

		/**
		 * Counts visitExpression calls in one pass and is only ever incremented, so it exceeds 1
		 * for every expression after the root.
		 */
		private int depth;

		private final NodeList<Expression> aliasRefs = new NodeList();

		private final NodeList<Expression> otherRefs = new NodeList();

		public AliasCollector(RewriteContext context) {
			this.context = context;
		}

		/**
		 * The lists are not cleared here, so a second call on the same collector adds to the
		 * earlier results.
		 */
		public void collectRefs(Expression expression) throws Exception {
			this.depth = 0;
			visitExpression(expression);
		}

		public NodeList<Expression> getAliasRefs() {
			return this.aliasRefs;
		}

		public NodeList<Expression> getOtherRefs() {
			return this.otherRefs;
		}

		@Override
		protected boolean canVisit(BaseStatement operand) throws Exception {
			return true;
		}

		@Override
		protected Operand visitOperand(Operand operand) throws Exception {
			if (operand instanceof SubqueryOperand)
				return operand;
			return super.visitOperand(operand);
		}

		@Override
		protected Expression visitExpression(Expression ref) throws Exception {
			this.depth++;
			if (ref instanceof Literal)
				return ref;
			if (ref instanceof ColumnReference) {
				FieldInfo field = AliasResolver.resolve((ColumnReference)ref, this.context);
				if (field != null && field.isAlias()) {
					// An alias reference that is itself the root expression is not collected.
					if (this.depth > 1)
						this.aliasRefs.add(ref);
					return ref;
				} 
			} else if (ref instanceof ReferenceExpression) {
				this.otherRefs.add(ref);
				return ref;
			} 
			// Column references that are not aliases, and any other expression, go to the base
			// visitor, which visits their children.
			return super.visitExpression(ref);
		}
	}
}
