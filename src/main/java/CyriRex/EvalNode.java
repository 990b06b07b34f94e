package CyriRex;

/**	A node of an expression the engine evaluates itself, row by row. */
public abstract class EvalNode
{
	public abstract CellValue evaluate(DataRow row) throws Exception;
}
