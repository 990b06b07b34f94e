/*
 * Turns parsed function calls into evaluable nodes and folds calls that need no row data into
 * literals. createResult matches the call name against FunctionNames.SUPPORTED with
 * SettingsUtil.textEquals and converts every argument. It then builds a JsonFunctionNode for five
 * JSON names and a FunctionNode for the rest; names not in the table get a DummyFunction.
 * evaluateCalls walks a query or DML tree bottom-up, replaces calls without column, parameter or
 * subquery operands by their evaluated literal, and rewrites col = THIS_YEAR() into a year range.
 * holdsColumn and toLiteral support that walk.
 */
package CyriRex;

import java.util.ArrayList;
import java.util.List;

class FunctionBuilder extends OperandConverter {
    @Override
    protected EvalNode createResult(ColumnReference expr) throws Exception {
        // A column reference produces no node from this converter.
        return null;
    }

    @Override
    protected EvalNode createResult(FunctionCall call) throws Exception {
        String name = call.getName();
        NodeList operands = call.getArguments();

        // Linear search in table order; the first entry that matches the name wins.
        for (int i = 0; i < FunctionNames.SUPPORTED.length; i++) {
            if (SettingsUtil.textEquals(FunctionNames.SUPPORTED[i], name)) {
                List params = new ArrayList(operands.size());
                for (int j = 0; j < operands.size(); j++) {
                    params.add(convertOperand((Operand) operands.get(j)));
                }
                // JSON functions keep the name as written in the call
                if (SettingsUtil.textEquals("JSON_EXTRACT", name) || SettingsUtil.textEquals("JSON_COUNT", name) || SettingsUtil.textEquals("JSON_SUM", name) || SettingsUtil.textEquals("JSON_MIN", name) || SettingsUtil.textEquals("JSON_MAX", name)) {
                    return new JsonFunctionNode(call, name, params);
                }
                // Non-JSON functions take their spelling from the SUPPORTED table rather than from
                // the call text.
                return new FunctionNode(call, FunctionNames.SUPPORTED[i], params);
            }
        }

        // Unmatched names still yield a node, one that evaluates to the text Dummy for any row.
        return new DummyFunction();
    }

    /**
     * Puts in the place of each call of the engine's functions whose operands hold no column its value, as a literal,
     * and col >= start AND col < end of the year in the place of a comparison col = THIS_YEAR().
     */
    void evaluateCalls(BaseStatement tree, final EvalContext context, final ExprContext dates) throws Exception {
        ExpressionVisitor evaluator = new ExpressionVisitor() {
            @Override
            protected Expression visitExpression(Expression e) throws Exception {
                // Children are visited first, so by the time an outer call is checked, any inner
                // column-free call is already a literal.
                e = super.visitExpression(e);
                if (e instanceof FunctionCall && FunctionNames.find(e.getName()) != null && !holdsColumn(e)) {
                    // The call is evaluated against a DataRow built only from the context, which
                    // is why calls touching columns, parameters or subqueries are excluded first;
                    // the literal keeps the call's alias.
                    Literal value = toLiteral(convertOperand(e).evaluate(new DataRow(context)).getValue());
                    value.setAlias(e.getAlias());
                    return value;
                }
                // Only an equality whose second operand is a THIS_YEAR() call qualifies;
                // THIS_YEAR() on the left side is not rewritten here.
                NodeList<Operand> operands = e instanceof Condition && ((Condition) e).getOperator().equals("=") ? ((Condition) e).getOperands() : null;
                if (operands != null && operands.get(1) instanceof FunctionCall && SettingsUtil.textEquals("THIS_YEAR", ((FunctionCall) operands.get(1)).getName())) {
                    ThisYearDateRange range = new ThisYearDateRange(dates);
                    // For example, d = THIS_YEAR() becomes d >= start AND d < end, with both
                    // bounds taken from ThisYearDateRange over dates, so the upper bound is
                    // exclusive.
                    return new Condition("AND", NodeList.<Operand>of(new Condition(">=", NodeList.of(operands.get(0), range.start()), false),
                        new Condition("<", NodeList.of(operands.get(0), range.end()), false)), false);
                }
                return e;
            }
        };
        // Statements that are neither selectable nodes nor DML statements pass through unchanged.
        if (tree instanceof SelectableNode) {
            evaluator.visitQuery((SelectableNode) tree);
        } else if (tree instanceof DmlStatement) {
            evaluator.visitStatement((DmlStatement) tree);
        }
    }

    /** Whether a column, a parameter still to bind or a subquery is among the operands of call. */
    private static boolean holdsColumn(Expression call) throws Exception {
        // A one-element array lets the anonymous visitor set the flag from inside its method.
        final boolean[] found = { false };
        new ExpressionVisitor() {
            @Override
            protected Expression visitExpression(Expression e) throws Exception {
                // The |= keeps the flag true after the first hit while the walk goes on through
                // the remaining operands.
                found[0] |= e instanceof ColumnReference || e instanceof SubqueryOperand || (e instanceof Literal && ((Literal) e).isParameter());
                return super.visitExpression(e);
            }
        }.visitOperand(call);
        return found[0];
    }

    /** A function's value as a literal: a number, text, a boolean, or a date, time or timestamp by its kind. */
    private static Literal toLiteral(Object value) {
        if (value instanceof DateTimeValue) {
            DateTimeValue d = (DateTimeValue) value;
            // Kind 1 becomes a SQL date and kind 2 a SQL time; any other kind becomes a timestamp
            // with milliseconds.
            value = d.getKind() == 1 ? java.sql.Date.valueOf(d.format("yyyy-MM-dd")) : d.getKind() == 2 ? java.sql.Time.valueOf(d.format("HH:mm:ss"))
                : java.sql.Timestamp.valueOf(d.format("yyyy-MM-dd HH:mm:ss.SSS"));
        }
        // Checks run in the order Number, Boolean, java.util.Date (which covers the SQL values
        // built above), so any other value, null included, is typed STRING.
        return new Literal(value instanceof Number ? DataType.NUMBER : value instanceof Boolean ? DataType.BOOLEAN
            : value instanceof java.util.Date ? DataType.DATETIME : DataType.STRING, value);
    }

    /**
     * Inner node returned for unknown names; it ignores the row and has no call, name or
     * parameters.
     */
    class DummyFunction extends FunctionNode {
        public DummyFunction() {
            super(null, null, null);
        }

        @Override
        public CellValue evaluate(DataRow row) throws Exception {
            return new TextCell("Dummy", 0, 0, 0);
        }
    }
}
