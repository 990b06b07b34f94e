package CyriRex;

/**	The aliases of a script tag ("enum", "rsb:enum", ...); match returns the one a frame uses. */
public class TagNameSet
{
	private final String[] names;

	TagNameSet(String... names)
	{
		this.names = names;
	}

	public String match(TagFrame frame) throws TagException
	{
		for (String n : names)
		{
			if (n.equalsIgnoreCase(frame.name))
			{
				return n;
			}
		}
		throw new TagException(frame.name, "Unexpected tag " + frame.name + ".", frame);
	}
}
