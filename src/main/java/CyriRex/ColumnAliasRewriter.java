package CyriRex;

import java.util.List;

/**
	Gives generated aliases (c1, c2, ...) to the select-list items of a statement
	that do not have an alias yet.
*/
final class ColumnAliasRewriter extends TreeVisitor
{
	/**
		Creates the visitor.
		
		@param parent		The parent instance owning context.
		@param errors		The output with errors.
	*/
	public ColumnAliasRewriter(TreeVisitor parent, List<Exception> errors)
	{
		// The visitor keeps the parent's context and reports into the shared errors list.
		super(parent, errors);
	}
	
	// TreeVisitor override.
	@Override
	public void visit(BaseStatement statement, VisitContext context, VisitOptions options) throws Exception
	{
		// Only selectable statements are rewritten.
		if (!(statement instanceof SelectableNode)) return;
		
		// A compound statement is never rewritten itself: each side is rewritten on its own, and
		// the return keeps the SelectNode cast below from seeing it.
		if (statement instanceof CompoundNode)
		{
			visit(((CompoundNode)statement).getLeft(), context, options);
			visit(((CompoundNode)statement).getRight(), context, options);
			
			return;
		}
		else
		{
			// The scope scan runs before the select list is replaced.
			new ScopedVisitor(this, errors, context, options).scan(statement);
		}
		
		SelectNode node = (SelectNode)statement;
		NodeList rewritten = new NodeList<Expression>();
		// Counts only items that get a generated alias. For example, (a AS x, b, f(), 5) yields x,
		// c1, c2, 5.
		int columnIndex = 0;
		
		// Process expressions of the list.
		for (Expression expression : node.getSelectItems())
		{
			if (expression.hasAlias())
			{
				// Items that already have an alias stay unchanged.
				rewritten.add(expression);
			}
			else if (expression instanceof ColumnReference)
			{
				columnIndex++;
				
				Expression aliased = new ColumnReference(expression.getName(), columnAlias(columnIndex),
						((ColumnReference)expression).getTableName(), true, ((ColumnReference)expression).getDataType(),
						((ColumnReference)expression).getOrigin());
				
				rewritten.add(aliased);
			}
			else if (expression instanceof FunctionCall)
			{
				columnIndex++;
				rewritten.add(new FunctionCall(expression.getName(), columnAlias(columnIndex),
						((FunctionCall)expression).getArguments(), ((FunctionCall)expression).getOptions()));
			}
			else if (expression instanceof ParameterRef)
			{
				columnIndex++;
				rewritten.add(new ParameterRef(expression.getName(), columnAlias(columnIndex),
						((ParameterRef)expression).getIndex(), ((ParameterRef)expression).getParameterType(),
						((ParameterRef)expression).getDirection()));
			}
			else
			{
				rewritten.add(expression);
			}
		}
		
		// The node keeps its original list when no alias was generated.
		if (columnIndex > 0)
		{
			node.setSelectList(rewritten);
		}
	}
	
	/**	Provides a column alias for the given column index. */
	private static String columnAlias(int columnIndex)
	{
		return "c" + columnIndex;
	}
}
