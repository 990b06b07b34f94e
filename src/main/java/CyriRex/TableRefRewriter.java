/*
 * Walks a statement tree and qualifies table references with the enclosing scope's default schema
 * and catalog. A compound select recurses into both sides. A plain select is scanned by a
 * ScopedVisitor, then its table reference and each joined table are resolved. A DML statement
 * resolves its target, recurses into its source select and then scans the rest. resolveTableRef
 * visits a reference's subquery and nested inner reference too.
 */
package CyriRex;

import java.util.List;

public class TableRefRewriter extends TreeVisitor {
    public TableRefRewriter(final TreeVisitor parent, final List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(final BaseStatement node, final VisitContext parentScope, final VisitOptions visitOptions) throws Exception {
        if (node instanceof SelectableNode) {
            if (node instanceof CompoundNode) {
                final CompoundNode cn = (CompoundNode)node;
                this.visit(cn.getLeft(), parentScope, visitOptions);
                this.visit(cn.getRight(), parentScope, visitOptions);
            }
            else {
                final SelectNode select = (SelectNode)node;
                final ScopedVisitor rewriter = new ScopedVisitor(this, this.errors, parentScope, visitOptions);
                rewriter.scan(node);
                // Without a parent scope there is no default schema or catalog, so only the scan
                // runs.
                if (parentScope == null) {
                    return;
                }
                final TableRef prevRef = select.getTableRef();
                if (prevRef == null) {
                    return;
                }
                // A resolved reference is kept, and so are its joins.
                if (prevRef.isResolved()) {
                    return;
                }
                TableRef newRef = this.resolveTableRef(prevRef, parentScope);
                TableRef newTableRef;
                // each join is followed from the table reference it was rewritten to
                for (Join prevJoin = newRef.getJoin(); prevJoin != null; prevJoin = newTableRef.getJoin()) {
                    newTableRef = this.resolveTableRef(prevJoin.getTable(), parentScope);
                    // A join whose table resolves to the same object is left in place. Otherwise
                    // the join is rebuilt with its type, condition, USING list and hints kept, and
                    // only the table swapped.
                    if (newTableRef != prevJoin.getTable()) {
                        newRef = JoinUtil.replaceJoin(newRef, prevJoin, new Join(prevJoin.getJoinType(), newTableRef, prevJoin.getCondition(), prevJoin.getUsing(), prevJoin.getHints()));
                    }
                }
                select.setTableRef(newRef);
            }
        }
        else if (node instanceof DmlStatement && parentScope != null) {
            final TableRef target = node.getTableRef();
            final TableRef resolvedTarget = this.resolveTableRef(target, parentScope);
            node.setTableRef(resolvedTarget);
            SelectableNode data = ((DmlStatement)node).getSource();
            if (data != null) {
                this.visit(data, parentScope, visitOptions);
            }
            // the subqueries of UPDATE's SET and of the WHERE of UPDATE/DELETE
            new ScopedVisitor(this, this.errors, parentScope, visitOptions).scan(node);
        }
    }
    
    private TableRef resolveTableRef(final TableRef originalRef, final VisitContext parentScope) throws Exception {
        TableRef resultRef;
        if (originalRef.getSubQuery() != null) {
            this.visit(originalRef.getSubQuery(), parentScope, VisitOptions.forNode(originalRef.getSubQuery()));
        }
        // The inner reference is wrapped in a throwaway select with an empty select list, so the
        // select path resolves it. If the inner reference changed, the outer reference is rebuilt
        // with the same name, alias and join, and with its subquery and source cleared.
        if (originalRef.isNested()) {
            final SelectNode dummySelect = new SelectNode(null);
            dummySelect.setTableRef(originalRef.getInner());
            dummySelect.setSelectList(new NodeList<Expression>());
            this.visit(dummySelect, parentScope, VisitOptions.forNode(dummySelect));
            if (originalRef.getInner() != dummySelect.getTableRef()) {
                resultRef = TableRef.builder(null, null, originalRef.getTableName()).alias(originalRef.getAlias()).join(originalRef.getJoin()).inner(dummySelect.getTableRef()).subQuery(null).source(null).build();
            }
            else {
                resultRef = originalRef;
            }
        }
        else if (originalRef.isVirtual() || (originalRef.getSchema() != null && originalRef.getCatalog() != null)) {
            resultRef = originalRef;
        }
        else {
            // Only the missing parts are filled in. Catalog "c1" with no schema, under default
            // schema "s", becomes c1.s.<table>. The variable name holds the catalog.
            String schema = originalRef.getSchema();
            String name = originalRef.getCatalog();
            if (schema == null) {
                schema = parentScope.getDefaultSchema();
            }
            if (name == null) {
                name = parentScope.getDefaultCatalog();
            }
            resultRef = TableRef.builder(name, schema, originalRef.getTableName()).alias(originalRef.getAlias()).join(originalRef.getJoin()).build();
        }
        return resultRef;
    }
}
