package CyriRex;

/**	A step that gets the connection its access token. */
public interface TokenProvider
{
	void authenticate(ConnectionParams connectionParams) throws ParseFailureException;

	String getName();
}
