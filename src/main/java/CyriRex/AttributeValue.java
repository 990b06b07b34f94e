package CyriRex;

/**	The value of one attribute of a node. */
class AttributeValue
{
	private final String value;

	AttributeValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
