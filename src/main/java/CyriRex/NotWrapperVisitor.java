package CyriRex;

import java.util.Arrays;
import java.util.List;

/**	Folds each NOT of a statement's criteria into the predicate under it: NOT x LIKE y is x NOT LIKE y (so IN, BETWEEN, IS NULL), NOT NOT x is x. */
public class NotWrapperVisitor
{
	private static final List<String> NEGATABLE = Arrays.asList("LIKE", "IN", "BETWEEN", "IS NULL");

	public void accept(StatementWrapper statement)
	{
		NodeList<Operand> criteria = statement.getCriteria();
		for (int i = 0; i < criteria.size(); i++)
			criteria.set(i, fold(criteria.get(i)));
		statement.setCriteria(criteria);
	}

	private static Operand fold(Operand operand)
	{
		if (!(operand instanceof Condition))
			return operand;
		Condition c = (Condition) operand;
		NodeList<Operand> operands = c.getOperands();
		for (int i = 0; i < operands.size(); i++)
			operands.set(i, fold(operands.get(i)));
		if (!c.getOperator().equals("NOT") || !(operands.get(0) instanceof Condition))
			return c;
		Condition inner = (Condition) operands.get(0);
		if (inner.getOperator().equals("NOT"))
			return inner.getOperands().get(0);
		return NEGATABLE.contains(inner.getOperator()) ? new Condition(inner.getOperator(), inner.getOperands(), !inner.isNegated()) : c;
	}
}
