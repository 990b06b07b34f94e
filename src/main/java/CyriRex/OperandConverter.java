package CyriRex;

import java.math.BigDecimal;

/**
	Turns an operand of the SQL tree into an evaluable node: constants become constant nodes, columns and function
	calls are handed to the subclass's createResult.
*/
abstract class OperandConverter
{
	protected abstract EvalNode createResult(ColumnReference expr) throws Exception;

	protected abstract EvalNode createResult(FunctionCall call) throws Exception;

	protected EvalNode convertOperand(Operand op) throws Exception
	{
		if (op instanceof FunctionCall)
			return createResult((FunctionCall) op);
		if (op instanceof ColumnReference)
			return createResult((ColumnReference) op);
		LiteralValue value = op.evaluate();
		Object object = value.getObject();
		if (value.getType() == DataType.NUMBER && object instanceof String)
			object = toNumber((String) object);
		return new Constant(new CellValue(object));
	}

	/**	Number text as an Integer or Long when it is whole and fits, else a BigDecimal. */
	static Object toNumber(String text)
	{
		BigDecimal d = new BigDecimal(text);
		try
		{
			long l = d.longValueExact();
			return l == (int) l ? Integer.valueOf((int) l) : (Object) Long.valueOf(l);
		}
		catch (ArithmeticException e)
		{
			return d;
		}
	}

	static class Constant extends EvalNode
	{
		private final CellValue value;

		Constant(CellValue value)
		{
			this.value = value;
		}

		@Override
		public CellValue evaluate(DataRow row)
		{
			return value;
		}
	}
}
