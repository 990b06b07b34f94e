package CyriRex;

/**	A named request with attributes, shown as a node by RequestWrapper. */
class NodeRef extends AttributeMap
{
	private final String name;

	NodeRef(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
