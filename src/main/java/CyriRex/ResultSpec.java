package CyriRex;

/**	A statement to run, named by its SQL text (a quoted identifier stands for the text it quotes). */
public class ResultSpec
{
	private final Identifier name;
	private final Object context;
	private final ParamBindings parameters;
	private final int flags;
	private StatementPlan query;

	public ResultSpec(Identifier name, Object context, ParamBindings parameters, int flags)
	{
		this.name = name;
		this.context = context;
		this.parameters = parameters;
		this.flags = flags;
	}

	public StatementPlan getQuery()
	{
		if (query == null)
		{
			String sql = name.getName();
			if (sql.length() > 1 && sql.startsWith("\"") && sql.endsWith("\""))
			{
				sql = sql.substring(1, sql.length() - 1).replace("\"\"", "\"");
			}
			query = new StatementPlan(sql, false);
		}
		return query;
	}

	public Object getContext()
	{
		return context;
	}

	public ParamBindings getParameters()
	{
		return parameters;
	}

	public int getFlags()
	{
		return flags;
	}
}
