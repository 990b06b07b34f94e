/*
 * Contract for storing a user's credentials for a resource and for opening a channel to a server
 * and port; both calls may fail with ParseFailureException.
 */
package CyriRex;

public interface ConnectionAuthenticator
{
	public void storeCredentials(String userName, String password, String resource)
		throws ParseFailureException;

	public ChannelHandle openChannel(String serverName, int portNumber)
		throws ParseFailureException;
}
