package CyriRex;

/**
	Base of the test tags. The test holds when the item exists and, if an attribute is named, the attribute exists
	(in that item, or in the item its "item." part names). The body runs when it holds, the else child when not.
*/
abstract class AbstractTest implements RunnableTag, TestNode
{
	protected TagFrame source;
	protected Object value;
	protected AttributeTest attribute = null, item = null;
	protected String action = null, testType = null;

	public abstract String getName();

	protected boolean evaluate(ScriptContext ctx) throws ParseFailureException
	{
		ScriptItem target = item == null ? ctx.getCurrentItem() : ctx.getItem(item.evaluate(ctx));
		return target != null && (attribute == null || ctx.getValues(attribute.evaluate(ctx), target) != null);
	}

	@Override
	public void execute(ScriptContext ctx) throws ParseFailureException
	{
		ctx.setLocation(source.location);
		ctx.enterTag(this);
		try
		{
			boolean holds = evaluate(ctx);
			for (Object child : source.getChildren())
			{
				Object tag = ((TagFrame) child).tag;
				if (tag != null && (tag instanceof ElementNode) != holds)
				{
					((RunnableTag) tag).execute(ctx);
				}
			}
		}
		catch (ParseFailureException e)
		{
			ctx.reportError(this, e);
			throw e;
		}
		finally
		{
			ctx.exitTag(this);
		}
	}
}
