package CyriRex;

/**	The break and continue tags of an enum body: they end the loop or the current pass. */
class LoopTag implements RunnableTag
{
	static final TagNameSet names = new TagNameSet("break", "rsb:break", "api:break", "arc:break",
		"continue", "rsb:continue", "api:continue", "arc:continue");
	private final String name;

	LoopTag(TagFrame frame) throws TagException
	{
		name = names.match(frame);
	}

	@Override
	public void execute(ScriptContext ctx) throws ParseFailureException
	{
		if (name.endsWith("break"))
		{
			throw new BreakLoopException();
		}
		throw new SkipIterationException();
	}
}
