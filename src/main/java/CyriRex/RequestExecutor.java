package CyriRex;

/**	A built HTTP request, sent by execute. */
public interface RequestExecutor
{
	void execute() throws ParseFailureException;
}
