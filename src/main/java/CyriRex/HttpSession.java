package CyriRex;

/**	The HTTP settings of the requests an authentication step sends: the token URL and the timeout in seconds. */
public class HttpSession
{
	private String tokenUrl;
	final int timeout;

	HttpSession(int timeout)
	{
		this.timeout = timeout;
	}

	public String getTokenUrl()
	{
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl)
	{
		this.tokenUrl = tokenUrl;
	}
}
