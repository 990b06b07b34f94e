/*
 * Visits criteria of the sub-query kind. It accepts only statements for which hasSubQuery is true,
 * and passes each one, as a SelectableNode, to a new SubQueryScopeVisitor that shares this
 * visitor's error list.
 */
package CyriRex;

import java.util.List;

final class SubQueryCriteriaVisitor extends CriteriaVisitor
{
    public SubQueryCriteriaVisitor(final VisitContext visitContext, final List<Exception> encounteredExceptions)
    {
        super(CriteriaKind.CriteriaWithSubQuery, visitContext, encounteredExceptions);
    }

    @Override
    public void visit(final BaseStatement node, final VisitOptions visitOptions)
    {
        final SubQueryScopeVisitor sv =
            new SubQueryScopeVisitor(
                CriteriaKind.CriteriaWithSubQuery,
                null,
                this.errors);
        sv.visitSelect((SelectableNode)node, this.context, visitOptions);
    }
    
    @Override
    protected boolean accepts(final BaseStatement node)
    {
        return hasSubQuery(node);
    }
}
