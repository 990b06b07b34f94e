package CyriRex;

/**	A script tag that runs. */
public interface RunnableTag
{
	void execute(ScriptContext ctx) throws ParseFailureException;
}
