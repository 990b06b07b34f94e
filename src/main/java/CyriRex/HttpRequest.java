package CyriRex;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**	The parts of an HTTP request to the server: target URL (set as the body), headers and credentials. */
class HttpRequest
{
	final RequestContext context;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	String url;
	String user;
	String password;

	public HttpRequest(RequestContext context, ClientInfo client)
	{
		this.context = context;
		// No User-Agent header is sent when the client gives none or an empty one.
		if (!SettingsUtil.isNullOrEmpty(client.getUserAgent()))
		{
			headers.put("User-Agent", client.getUserAgent());
		}
	}

	public void setContentType(String type)
	{
		headers.put("Content-Type", type);
	}

	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	/**	Not kept: the caller sets the scheme's credentials. */
	public void setAuthType(String authType)
	{
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setAuthorization(String value)
	{
		headers.put("Authorization", value);
	}

	/**	The URL the request goes to. */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**	The headers to send: a user and password with no Authorization header go as HTTP Basic. */
	Map<String, String> headersToSend()
	{
		// Works on a copy, so a built Basic header is never stored in headers.
		Map<String, String> all = new LinkedHashMap<String, String>(headers);
		// An explicit Authorization header always wins; Basic is built only when both user and
		// password are set. User "a" with password "b" gives "Basic YTpi".
		if (!all.containsKey("Authorization") && user != null && password != null)
		{
			byte[] pair = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
			all.put("Authorization", "Basic " + SettingsUtil.toBase64(pair));
		}
		return all;
	}
}
