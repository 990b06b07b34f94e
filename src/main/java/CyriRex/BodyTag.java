package CyriRex;

/**	A tag that runs its children: the script itself, and the before/after parts of an enum. */
class BodyTag implements RunnableTag
{
	private final TagFrame frame;

	BodyTag(TagFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void execute(ScriptContext ctx) throws ParseFailureException
	{
		for (Object child : frame.getChildren())
		{
			Object tag = ((TagFrame) child).tag;
			if (tag != null)
			{
				((RunnableTag) tag).execute(ctx);
			}
		}
	}
}
