package CyriRex;

import java.util.List;

/**	A call of a function of FunctionNames: evaluates its parameters on the row, then the function on their values. */
public class FunctionNode extends EvalNode
{
	private final String name;
	private final List<EvalNode> params;

	public FunctionNode(FunctionCall call, String name, List<EvalNode> params)
	{
		this.name = name;
		this.params = params;
	}

	/**	A parameter without a node (a column) gives NULL. */
	@Override
	public CellValue evaluate(DataRow row) throws Exception
	{
		Function function = FunctionNames.find(name);
		Object[] args = new Object[params.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = params.get(i) == null ? null : params.get(i).evaluate(row).getValue();
		return new CellValue(function.evaluate(row.getContext(), args));
	}
}
