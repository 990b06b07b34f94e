/*
 * Tests the ExternalAuth connection path against a local PrestoStandIn server, and the way
 * OAuthSettings reads connection params. connect turns on the server's sign-in, builds a statement
 * from the fixed connection string plus the test's extra settings, and calls setupConnection.
 * Tests then read the server's request log, last request headers and current token. Each test
 * opens its own server on a free port, using 0, and closes it in try-with-resources. Two tests use
 * a plain HttpServer instead.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**	External authentication (AuthScheme=ExternalAuth) against the stand-in's sign-in, and the OAuth settings. */
class ExternalAuthTest
{
	private static Map<String, String> map(String... pairs)
	{
		// pairs alternates key and value, and a later duplicate key overwrites an earlier one.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	/**	A connection to the stand-in (sign-in on), set up. */
	private static PrestoStatementImpl connect(PrestoStandIn standIn, String extra) throws Exception
	{
		// The flag is set on each call, so every connection made through this helper meets the
		// sign-in.
		standIn.externalAuth = true;
		PrestoStatementImpl st = new PrestoStatementImpl(new ConnectionProperties("Server=127.0.0.1;Port=" + standIn.getPort()
			+ ";User=tester;Catalog=tpch;Schema=tiny;AuthScheme=ExternalAuth;" + extra), null);
		st.setupConnection();
		return st;
	}

	private static ParseFailureException connectError(PrestoStandIn standIn, String extra)
	{
		// Wraps connect and expects it to fail, so the tests below can check the error code and
		// message.
		return assertThrows(ParseFailureException.class, () -> connect(standIn, extra));
	}

	@Test
	void job1SignInThroughTheBrowserCommandThenQuery() throws Exception
	{
		try (PrestoStandIn standIn = new PrestoStandIn(0))
		{
			// The browser command is curl -s, so the sign-in URL is fetched without a browser
			// window and the sign-in completes unattended.
			PrestoStatementImpl st = connect(standIn, "InitiateOAuth=GETANDREFRESH;launch_browser_cmd=curl -s");
			ResultCursor c = st.executeQuery(st.createHandle(new ResultSpec(new Identifier("SELECT name FROM region WHERE regionkey = 2"), null, null, 0)), null, 0);
			assertTrue(c.next());
			assertEquals("ASIA", c.getValue(0, java.sql.Types.VARCHAR));
			c.close();
			System.out.println("stand-in log:\n  " + String.join("\n  ", standIn.requests));
			// The first request to the statement endpoint is refused with 401, which starts the
			// sign-in.
			assertTrue(standIn.requests.get(0).startsWith("401 POST /v1/statement"));
			assertTrue(standIn.requests.stream().anyMatch(r -> r.endsWith("(login)")));
			assertTrue(standIn.requests.stream().anyMatch(r -> r.startsWith("DELETE /oauth2/token/")));
			// The query's last request must carry the token the server issued, as a Bearer header.
			assertEquals("Bearer " + standIn.token, standIn.lastHeaders.getFirst("Authorization"));
		}
	}

	@Test
	void job2WithInitiateOAuthOffTheGivenTokenIsUsedAsIs() throws Exception
	{
		try (PrestoStandIn standIn = new PrestoStandIn(0))
		{
			standIn.token = "given";
			connect(standIn, "InitiateOAuth=OFF;OAuthAccessToken=given");
			// With InitiateOAuth=OFF and a token the server accepts, the only request is the info
			// call, with no sign-in.
			assertEquals(List.of("GET /v1/info"), standIn.requests);
			ParseFailureException e = connectError(standIn, "InitiateOAuth=OFF");
			assertEquals("oauth:196613", e.getCode());
		}
	}

	@Test
	void job3ARefusedTokenFailsWhenOffElseSignsInAgain() throws Exception
	{
		try (PrestoStandIn standIn = new PrestoStandIn(0))
		{
			// The server issued no token, so "stale" is refused. With OFF, no sign-in is tried.
			ParseFailureException e = connectError(standIn, "InitiateOAuth=OFF;OAuthAccessToken=stale");
			assertEquals("oauth:196613", e.getCode());
			assertEquals("OAuth access token is invalid or expired.", e.getMessage());
			// With GETANDREFRESH, the same refused token leads to a new sign-in, after which the
			// info call comes last.
			connect(standIn, "InitiateOAuth=GETANDREFRESH;OAuthAccessToken=stale;launch_browser_cmd=curl -s");
			assertNotNull(standIn.token);
			assertTrue(standIn.requests.get(standIn.requests.size() - 1).equals("GET /v1/info"));
		}
	}

	@Test
	void job4SettingsHoldEachParamUnderItsOwnGetter() throws Exception
	{
		// The prefixes param:, postdataparam: and urlparam: send entries into separate maps, with
		// the prefix removed. The jwt_extra name and value lists are comma-separated and paired by
		// position, so aud2 pairs with x and nonce with n.
		ConnectionParams params = new ConnectionParams(map("grant_type", "client_credentials", "post_data", "a=b",
			"refresh_token", "rt", "jwt_issuer", "iss", "jwt_subject", "sub", "jwt_audience", "aud", "jwt_scope", "scp",
			"jwt_validity_time", "60", "launch_browser_cmd", "firefox", "verbosity", "3", "hiderequestfromlogfile", "true",
			"other_options", "opt", "logfile", "/tmp/log", "iscdataapp", "true", "firewall_server", "fw", "firewall_type",
			"SOCKS5", "firewall_user", "u", "firewall_password", "p", "param:prompt", "login", "password", "secret",
			"postdataparam:resource", "r", "urlparam:tenant", "t", "jwt_extraHeaderParams", "kid", "jwt_extraHeaderParamsValue", "k1",
			"jwt_extraClaimParams", "aud2,nonce", "jwt_extraClaimParamsValue", "x,n"), new ConnectionProperties(""));
		OAuthSettings s = OAuthSettings.fromConnectionParams(params);
		assertEquals("client_credentials", s.getGrantType());
		assertEquals("a=b", s.getPostData());
		assertEquals("rt", s.getRefreshToken());
		assertEquals("iss", s.getJwtIssuer());
		assertEquals("sub", s.getJwtSubject());
		assertEquals("aud", s.getJwtAudience());
		assertEquals("scp", s.getJwtScope());
		assertEquals(60, s.getJwtValidityTime());
		assertEquals("firefox", s.getLaunchBrowserCmd());
		assertEquals(3, s.getVerbosityLevel());
		assertTrue(s.isHideRequestFromLogfile());
		assertEquals("opt", s.getOtherOptions());
		assertEquals("/tmp/log", s.getLogFile());
		assertTrue(s.isCdataApp());
		assertEquals("fw,SOCKS5,u,p", String.join(",", s.getFirewallServer(), s.getFirewallType(), s.getFirewallUser(), s.getFirewallPassword()));
		assertEquals(Map.of("prompt", "login"), s.getLoginParams());
		assertEquals(Map.of("resource", "r"), s.getPostDataParams());
		assertEquals(Map.of("tenant", "t"), s.getQueryParams());
		assertEquals(Map.of("kid", "k1"), s.getHeaderParams());
		assertEquals(Map.of("aud2", "x", "nonce", "n"), s.getExtraParams());
		// No cookie params were given, so the map is empty, and no fail message was given, so that
		// is the empty string.
		assertEquals(new Hashtable(), s.getCookieParams());
		assertEquals("", s.getCustomFailMessage());
	}

	@Test
	void aChallengeWithoutTokenUrlFails() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The challenge names only a redirect server and no token URL. -1 sends the 401 with
			// no body.
			ex.getResponseHeaders().set("WWW-Authenticate", "Bearer x_redirect_server=\"http://127.0.0.1/login\"");
			ex.sendResponseHeaders(401, -1);
			ex.close();
		});
		server.start();
		try
		{
			ParseFailureException e = assertThrows(ParseFailureException.class, () -> new PrestoStatementImpl(new ConnectionProperties(
				"Server=127.0.0.1;AuthScheme=ExternalAuth;Port=" + server.getAddress().getPort()), null).setupConnection());
			assertEquals("oauth:196611", e.getCode());
			assertEquals("TokenURL was not set.", e.getMessage());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	void anErrorFromTheTokenServerFails() throws Exception
	{
		try (PrestoStandIn standIn = new PrestoStandIn(0))
		{
			ParseFailureException e = connectError(standIn, "TokenURL=http://127.0.0.1:" + standIn.getPort() + "/oauth2/token/nosuch");
			assertEquals("The token server refused the sign-in: unknown sign-in nosuch", e.getMessage());
		}
	}

	@Test
	void noLoginWithinWebServerTimeoutFails() throws Exception
	{
		try (PrestoStandIn standIn = new PrestoStandIn(0))
		{
			// launch_browser_cmd=true runs a command that does nothing, so no sign-in arrives, and
			// after WebServerTimeout of 1 second the connection fails with no token issued.
			ParseFailureException e = connectError(standIn, "launch_browser_cmd=true;WebServerTimeout=1");
			assertEquals("No token came from the token server within 1 seconds.", e.getMessage());
			assertNull(standIn.token);
		}
	}
}
