package CyriRex;

/**	Ends the current pass of an enum loop. */
public class SkipIterationException extends ParseFailureException
{
	public SkipIterationException()
	{
		super("continue", "continue outside a loop.");
	}
}
