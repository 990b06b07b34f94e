package CyriRex;

/**	What a connection's session keeps between statements: the result-info store. */
public class SessionContext
{
	private final ResultInfoStore resultInfo = new ResultInfoStore();

	public ResultInfoStore getResultInfo()
	{
		return resultInfo;
	}
}
