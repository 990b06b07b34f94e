package CyriRex;

/**	The item or attribute ("name" or "item.name", [...] references allowed) that a test tag checks. */
class AttributeTest extends ScriptExpression
{
	AttributeTest(String text, TagFrame frame)
	{
		super(text, frame);
	}
}
