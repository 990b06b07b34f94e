package CyriRex;

/**	The network settings of an authentication step's requests, with the token URL they go to. */
public class HttpSession extends RequestContext
{
	private String tokenUrl;

	public String getTokenUrl()
	{
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl)
	{
		this.tokenUrl = tokenUrl;
	}
}
