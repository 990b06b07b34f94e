/*
 * Statement that marks the variable named by its target inactive and reports a zero count; reset
 * and process do nothing.
 */
package CyriRex;

class ResetStatement extends QueryStatement {
    @Override
    protected void reset() throws Exception {}

    @Override
    protected QueryResult process(QueryResult result) throws Exception {
        return result;
    }

    @Override
    public QueryResult execute() throws Exception {
        String varName = statement.getTarget().getName();
        // An empty target name leaves the registry untouched, but a zero-count result is still
        // returned.
        if (!SettingsUtil.isEmpty(varName)) {
            VariableRegistry.setActive(varName, false);
        }
        return new StatementResultBuilder(context, null).withCount(0).build();
    }
}
