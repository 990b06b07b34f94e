package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**
	One statement of a batch: an INSERT with the value rows of the batch entries merged into it, or the SQL text
	of an UPDATE or DELETE. Index is the position of its first batch entry.
*/
class BatchEntry
{
	private final ParsedStatement statement;
	private final int index;
	private final List<Operand[]> parameters;
	private final String sql;

	BatchEntry(ParsedStatement statement, int index, Operand[] values)
	{
		this.statement = statement;
		this.index = index;
		this.parameters = new ArrayList<Operand[]>();
		this.parameters.add(values);
		this.sql = null;
	}

	BatchEntry(ParsedStatement statement, int index, String sql)
	{
		this.statement = statement;
		this.index = index;
		this.parameters = null;
		this.sql = sql;
	}

	boolean hasParameters()
	{
		return parameters != null;
	}

	String getSql()
	{
		return sql;
	}

	ParsedStatement getStatement()
	{
		return statement;
	}

	List<Operand[]> getParameters()
	{
		return parameters;
	}

	/**	An INSERT merges into this one when this one is an INSERT of the same text. */
	boolean canMerge(ParsedStatement other)
	{
		return parameters != null && other.getSql().equals(statement.getSql());
	}

	void addParameters(Operand[] values)
	{
		parameters.add(values);
	}

	int getIndex()
	{
		return index;
	}

	/**	How many batch entries this statement stands for. */
	int getCount()
	{
		return parameters == null ? 1 : parameters.size();
	}
}
