package CyriRex;

/**	A name as the driver passes it on, e.g. the query of a NativeQuery table function. */
public class Identifier
{
	private final String name;

	public Identifier(String name)
	{
		this.name = name;
	}

	/**	The text written as the dialect writes a quoted identifier. */
	public static Identifier quote(String text, BaseDialect dialect)
	{
		return new Identifier(TextFormatter.forDialect(dialect).quote(text));
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
