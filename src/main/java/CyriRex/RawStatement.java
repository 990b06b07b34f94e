package CyriRex;

/**	A statement the tree does not model (DDL, SHOW, START TRANSACTION, ...): sent as its text. */
public class RawStatement extends BaseStatement
{
	private final String text;

	public RawStatement(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	/**	TRUNCATE, RESET or LOCAL_VIEW (CREATE/ALTER/DROP LOCAL VIEW), the statements the engine runs; else OTHER. */
	public StatementType getType()
	{
		String verb = words()[0].toUpperCase();
		if (verb.equals("TRUNCATE") || verb.equals("RESET"))
			return StatementType.valueOf(verb);
		Identifier kind = getCreate() != null ? getCreate() : getAlter() != null ? getAlter() : getDrop();
		return kind != null && kind.getName().equals("LOCAL VIEW") ? StatementType.LOCAL_VIEW : StatementType.OTHER;
	}

	/**	The named object: RESET name, TRUNCATE [TABLE] name, CREATE/ALTER/DROP kind name [AS query]. */
	public Identifier getTarget()
	{
		String[] words = words();
		return words.length < 2 ? null : new Identifier(words[end(words) - 1]);
	}

	/**	The object kind (e.g. LOCAL VIEW) of a CREATE statement, else null. */
	public Identifier getCreate()
	{
		return kind("CREATE");
	}

	public Identifier getAlter()
	{
		return kind("ALTER");
	}

	public Identifier getDrop()
	{
		return kind("DROP");
	}

	/**	The query of CREATE/ALTER ... AS query, else null. */
	public String getQuery()
	{
		String[] words = words();
		int end = end(words);
		return end == words.length ? null : text.trim().split("\\s+", end + 2)[end + 1];
	}

	private Identifier kind(String verb)
	{
		String[] words = words();
		if (!words[0].equalsIgnoreCase(verb) || words.length < 3)
			return null;
		StringBuilder kind = new StringBuilder();
		for (int i = 1; i < end(words) - 1; i++)
			kind.append(i > 1 ? " " : "").append(words[i].toUpperCase());
		return new Identifier(kind.toString());
	}

	private String[] words()
	{
		return text.trim().split("\\s+");
	}

	/**	The index of AS, else the number of words. */
	private static int end(String[] words)
	{
		int i = 1;
		while (i < words.length && !words[i].equalsIgnoreCase("AS"))
			i++;
		return i;
	}
}
