package CyriRex;

/**	Checks on where a script tag sits. */
class TemplateChecks
{
	/**	A tag such as else must sit inside another tag. */
	static void verify(TagFrame parent) throws TagException
	{
		if (parent == null || parent.tag == null)
		{
			throw new TagException(null, "The tag must be inside another tag.", parent);
		}
	}
}
