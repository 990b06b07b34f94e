package CyriRex;

import java.util.List;

final class SubQueryCriteriaVisitor extends CriteriaVisitorBase
{
    public SubQueryCriteriaVisitor(final VisitContext visitContext, final List<Exception> encounteredExceptions)
    {
        super(VisitKind.CriteriaWithSubQuery, visitContext, encounteredExceptions);
    }

    @Override
    public void visitNode(final SqlNode node, final VisitOptions visitOptions)
    {
        final SubQueryScopeVisitor sv =
            new SubQueryScopeVisitor(
                VisitKind.CriteriaWithSubQuery,
                null,
                this.errors);
        sv.visitSelect((SelectableNode)node, this.context, visitOptions);
    }
    
    @Override
    protected boolean accepts(final SqlNode node)
    {
        return hasSubQuery(node);
    }
}
