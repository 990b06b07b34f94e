package CyriRex;

/**	An attribute of a script tag. */
public class TagAttribute
{
	private final String name, value;

	/**
	 * Only code in this package creates attributes.
	 */
	TagAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
