package CyriRex;

/**	How the driver names itself to the server (User-Agent). */
public class ClientInfo
{
	private final String userAgent;

	public ClientInfo(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public String getUserAgent()
	{
		return userAgent;
	}
}
