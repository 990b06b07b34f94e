package CyriRex;

/**	An attribute of an item, found by name. */
class SchemaNode
{
	public final String name;

	SchemaNode(String name)
	{
		this.name = name;
	}
}
