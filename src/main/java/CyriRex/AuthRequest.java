package CyriRex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	The GetOAuthAuthorizationURL operation: a request without credentials to the server's statement endpoint, whose
	401 challenge (WWW-Authenticate: Bearer x_redirect_server="...", x_token_server="...") gives URL and TokenURL.
*/
public class AuthRequest
{
	private static final Pattern FIELD = Pattern.compile("(x_redirect_server|x_token_server)=\"([^\"]*)\"");

	/**	URL and TokenURL from the server's challenge; null when the server asked for no credentials. */
	ParamMap execute(ParamMap inputs) throws ParseFailureException
	{
		boolean trino = SettingsUtil.equalsIgnoreCase(inputs.getParam("PrestoKind"), "Trino");
		String url = (SettingsUtil.getBoolean(inputs.getParam("UseSSL"), false) ? "https://" : "http://")
			+ inputs.getParam("Server") + ":" + SettingsUtil.orDefault(inputs.getParam("Port"), "8080") + "/v1/statement";
		HttpResponse<Void> response;
		try
		{
			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header(trino ? "X-Trino-User" : "X-Presto-User", SettingsUtil.orDefault(inputs.getParam("User"), trino ? "trino" : "presto"))
				.POST(HttpRequest.BodyPublishers.noBody()).build();
			response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
		}
		catch (Exception e)
		{
			throw ErrorFactory.wrap(e, ErrorCategory.OAUTH);
		}
		if (response.statusCode() != 401)
		{
			return null;
		}
		ParamMap outputs = new ParamMap();
		for (String challenge : response.headers().allValues("WWW-Authenticate"))
		{
			Matcher m = FIELD.matcher(challenge);
			while (m.find())
			{
				outputs.setParam(m.group(1).equals("x_redirect_server") ? "URL" : "TokenURL", m.group(2));
			}
		}
		return outputs;
	}
}
