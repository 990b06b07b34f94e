package CyriRex;

/**	Ends an enum loop. */
public class BreakLoopException extends ParseFailureException
{
	public BreakLoopException()
	{
		super("break", "break outside a loop.");
	}
}
