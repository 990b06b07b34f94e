package CyriRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
	The external sign-in: opens the authorize URL in the browser (APP mode) and polls the token URL until it answers
	{"token"} (done), {"nextUri"} (poll that next) or {"error"} (failed), within WebServerTimeout seconds.
*/
class AuthFlow
{
	/**	Sets the settings' token. flow is the kind of flow; 4, the external one, is the only one here. */
	static void authorize(OAuthSettings settings, ConnectionParams params, boolean appMode, int flow) throws ParseFailureException
	{
		if (appMode && !SettingsUtil.isBlank(settings.getAuthorizeUrl()))
		{
			openBrowser(settings.getLaunchBrowserCmd(), settings.getAuthorizeUrl());
		}
		long deadline = System.currentTimeMillis() + settings.getWebServerTimeout() * 1000L;
		HttpClient client = HttpClient.newHttpClient();
		String next = settings.getAccessTokenUrl();
		long pause = 100;
		try
		{
			while (System.currentTimeMillis() < deadline)
			{
				HttpRequest request = HttpRequest.newBuilder(URI.create(next))
					.timeout(Duration.ofMillis(Math.max(1, deadline - System.currentTimeMillis()))).GET().build();
				HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
				JsonNode answer = new ObjectMapper().readTree(response.body());
				if (answer.hasNonNull("token"))
				{
					settings.setToken(answer.get("token").asText());
					return;
				}
				if (answer.hasNonNull("error"))
				{
					throw ErrorFactory.create(ErrorCategory.OAUTH, "The token server refused the sign-in: {0}", new Object[] { answer.get("error").asText() });
				}
				if (answer.hasNonNull("nextUri"))
				{
					next = answer.get("nextUri").asText();
				}
				Thread.sleep(pause);
				pause = Math.min(pause * 2, 500);
			}
		}
		catch (java.net.http.HttpTimeoutException e)
		{
		}
		catch (Exception e)
		{
			throw ErrorFactory.wrap(e, ErrorCategory.OAUTH);
		}
		throw ErrorFactory.create(ErrorCategory.OAUTH, "No token came from the token server within {0} seconds.", new Object[] { settings.getWebServerTimeout() });
	}

	/**	Runs the launch_browser_cmd setting with the URL, else the platform's opener. */
	private static void openBrowser(String command, String url) throws ParseFailureException
	{
		String os = OsDetector.getOsFamily();
		String[] args = !SettingsUtil.isBlank(command) ? (command.trim() + " " + url).split("\\s+")
			: os.equals("Windows") ? new String[] { "rundll32", "url.dll,FileProtocolHandler", url }
			: os.equals("Mac") ? new String[] { "open", url } : new String[] { "xdg-open", url };
		try
		{
			new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}
		catch (Exception e)
		{
			throw ErrorFactory.create(ErrorCategory.OAUTH, e, "Could not open the browser at {0}.", new Object[] { url });
		}
	}
}
