/*
 * Sends one HTTP request built from a HttpRequest's url, timeout and headers, waits for the
 * response, and passes the whole body to the handler in a single feed call. The three run methods
 * differ only in HTTP method and body. setHandler must come before any run, and setPreparedSql
 * before runPrepared. cancel may be called from another thread while send is waiting.
 */
package CyriRex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
	Runs one HttpRequest on the JDK's HTTP client: run() is GET, runPrepared() is POST with the prepared SQL as the
	body, runUpdate() is DELETE. The body goes to the handler; a status other than 2xx throws with the status as the code.
*/
class QueryExecution implements ActiveRequest
{
	/**
	 * One client serves every instance and is pinned to HTTP/1.1.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	private final HttpRequest request;
	private ResultHandler handler;
	private String preparedSql;
	private Map<String, List<String>> responseHeaders = Collections.emptyMap();
	/**
	 * Volatile so that a cancel on another thread sees the future that send stored.
	 */
	private volatile CompletableFuture<HttpResponse<String>> pending;
	private volatile boolean cancelled;

	public QueryExecution(HttpRequest request)
	{
		this.request = request;
	}

	public void setHandler(ResultHandler handler)
	{
		this.handler = handler;
	}

	public void setPreparedSql(String sql)
	{
		this.preparedSql = sql;
	}

	public void run() throws Exception
	{
		send("GET", null);
	}

	public void runPrepared() throws Exception
	{
		send("POST", preparedSql);
	}

	public void runUpdate() throws Exception
	{
		send("DELETE", null);
	}

	/**	Response headers by name; names match in any case. */
	public Map<String, List<String>> getResponseHeaders()
	{
		return responseHeaders;
	}

	public void cancel()
	{
		cancelled = true;
		CompletableFuture<HttpResponse<String>> f = pending;
		if (f != null)
		{
			f.cancel(true);
		}
	}

	/**
	 * Only drops the reference; a request still in flight is not cancelled.
	 */
	public void close()
	{
		pending = null;
	}

	private void send(String method, String body) throws Exception
	{
		java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create(request.url))
			.method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
				: java.net.http.HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		// A timeout of zero or less sets none, so the request waits as long as the server takes.
		if (request.context.timeout > 0)
		{
			b.timeout(Duration.ofSeconds(request.context.timeout));
		}
		for (Map.Entry<String, String> h : request.headersToSend().entrySet())
		{
			b.header(h.getKey(), h.getValue());
		}
		HttpResponse<String> response;
		try
		{
			pending = CLIENT.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// The flag is checked after pending is stored, because a cancel that ran before the
			// store found no future; the get below then throws CancellationException, which passes
			// through uncaught.
			if (cancelled)
			{
				pending.cancel(true);
			}
			response = pending.get();
		}
		catch (ExecutionException ex)
		{
			// The cause's toString, such as a connect or timeout error, goes into the message, and
			// the cause itself is handed to the wrapper.
			throw ErrorFactory.wrap(new ErrorInfo(method + " " + request.url + " failed: " + ex.getCause()), ex.getCause());
		}
		responseHeaders = response.headers().map();
		String text = response.body();
		int status = response.statusCode();
		// For example, status 404 with body "not found" throws code "404" and message "HTTP 404
		// from <url>: not found"; the headers are stored before the check.
		if (status < 200 || status > 299)
		{
			throw new ParseFailureException(String.valueOf(status), "HTTP " + status + " from " + request.url
				+ (SettingsUtil.isNullOrEmpty(text) ? "" : ": " + text));
		}
		handler.feed(text.toCharArray(), 0, text.length());
	}
}
