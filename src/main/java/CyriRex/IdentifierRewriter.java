/*
 * Rewrites table identifiers written as variables into their resolved names before the base
 * SqlRewriter processes them. For a table expression whose identifier changes, it returns a new
 * expression carrying the new identifier and, for a full table expression, the same alias,
 * columns, condition and options. Resolving the name LastResultInfo also initializes the session's
 * result-info store when it does not yet hold that entry.
 */
package CyriRex;

class IdentifierRewriter extends SqlRewriter {
    private final SessionContext store;

    IdentifierRewriter(SessionContext store) {
        this.store = store;
    }

    @Override
    protected TableIdentifier rewriteIdentifier(TableIdentifier id) throws Exception {
        // Variable resolution runs first, and the base rewriting is applied to its result.
        return super.rewriteIdentifier(this.rewriteLastResult(id));
    }

    @Override
    protected Expression rewriteStatement(Expression stmt) throws Exception {
        TableIdentifier id = stmt instanceof TableExpression ? ((TableExpression) stmt).getTable() : null;
        if (stmt instanceof TableExpression && id != null) {
            TableIdentifier rewritten = this.rewriteIdentifier(id);
            // Identity comparison: when nothing was rewritten, the statement goes to the base
            // rewriter unchanged.
            if (rewritten != id) {
                // A TableNameExpression is rebuilt from the identifier alone.
                if (stmt instanceof TableNameExpression) {
                    return new TableNameExpression(rewritten);
                }

                TableExpression table = (TableExpression) stmt;
                return new TableExpression(rewritten, table.getAlias(), table.getColumns(), table.getCondition(), table.getOptions());
            }
        }

        return super.rewriteStatement(stmt);
    }

    TableIdentifier rewriteLastResult(TableIdentifier id) throws Exception {
        String name = id.getName();
        if (IdentifierUtil.isVariable(name)) {
            name = VariableNames.resolve(name);
            if (SettingsUtil.textEquals("LastResultInfo", name)) {
                ResultInfoStore lri = this.store.getResultInfo();
                // Initialization happens only once per store, when the entry is absent, so a later
                // reference does not reset existing data.
                if (!lri.contains("LastResultInfo")) {
                    lri.initialize();
                }
            }

            TableIdentifier.Builder b = TableIdentifier.builder(id).name(name);
            // An explicit alias is kept; otherwise the resolved name also becomes the alias.
            if (!id.hasAlias()) {
                b.alias(name);
            }

            return b.build();
        } else {
            return id;
        }
    }
}
