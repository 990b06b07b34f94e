package CyriRex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**	Base of the authentication steps: keeps the step's params and builds the request to its token server. */
public abstract class PrestoProtocol
{
	protected ConnectionParams connectionParams;

	public void initialize(ConnectionParams connectionParams) throws ParseFailureException
	{
		this.connectionParams = connectionParams;
	}

	/**	Tells the session's token server the token was taken: DELETE on the token URL. */
	protected RequestExecutor buildRequest(HttpSession session) throws ParseFailureException
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(session.getTokenUrl()))
			.timeout(Duration.ofSeconds(session.timeout)).DELETE().build();
		return () ->
		{
			try
			{
				HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
			}
			catch (Exception e)
			{
				throw ErrorFactory.wrap(e, ErrorCategory.OAUTH);
			}
		};
	}
}
