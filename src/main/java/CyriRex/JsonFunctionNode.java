package CyriRex;

import java.sql.Types;
import java.util.List;

/**	A call of a JSON function: an object or array it gives becomes its JSON text. */
public class JsonFunctionNode extends FunctionNode
{
	public JsonFunctionNode(FunctionCall call, String name, List<EvalNode> params)
	{
		super(call, name, params);
	}

	@Override
	public CellValue evaluate(DataRow row) throws Exception
	{
		CellValue cell = super.evaluate(row);
		// Only JsonValue results become VARCHAR text; any other cell, including one holding null,
		// passes through unchanged.
		return cell.getValue() instanceof JsonValue ? new TextCell(cell.getValue().toString(), Types.VARCHAR, -1, -1) : cell;
	}
}
