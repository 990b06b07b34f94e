package CyriRex;

import java.util.ArrayList;
import java.util.List;

class FunctionBuilder extends OperandConverter {
    @Override
    protected EvalNode createResult(ColumnReference expr) throws Exception {
        return null;
    }

    @Override
    protected EvalNode createResult(FunctionCall call) throws Exception {
        String name = call.getName();
        NodeList operands = call.getArguments();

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
                return new FunctionNode(call, FunctionNames.SUPPORTED[i], params);
            }
        }

        return new DummyFunction();
    }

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
