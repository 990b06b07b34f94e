package CyriRex;

class ResetStatement extends StatementBase {
    @Override
    protected void reset() throws Exception {}

    @Override
    protected StatementResult process(StatementResult result) throws Exception {
        return result;
    }

    @Override
    public StatementResult execute() throws Exception {
        String varName = statement.getTarget().getName();
        if (!SettingsUtil.isEmpty(varName)) {
            VariableRegistry.setActive(varName, false);
        }
        return new StatementResultBuilder(context, null).withCount(0).build();
    }
}
