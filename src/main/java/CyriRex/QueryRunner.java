/*
 * Sends SQL and other requests to a Presto or Trino server over HTTP and turns the responses into
 * results or errors. Each call builds a fresh request context from the connection properties, adds
 * user, catalog, schema, session, transaction and credential headers through buildRequest, runs a
 * QueryExecution with a response handler, and rewraps OAuth 401 failures through wrapAuthError.
 * The query paths call trackTransaction after a successful run, which updates transactionId in the
 * shared settings, so the next request built from the same settings carries that id.
 * tryNativeQuery separately diverts SELECT * FROM NativeQuery(...) to a direct native result set.
 */
package CyriRex;

import java.sql.Types;
import java.util.List;
import java.util.Map;

public class QueryRunner {

	/**
	 * Returns null whenever the query is not a SELECT from a table function named NativeQuery
	 * (compared ignoring case), so the caller can take its normal path; a matching query of any
	 * other shape throws instead.
	 */
	public static StatementHandle tryNativeQuery(ConnectionProperties connection, ResultSpec request)
		throws Exception {
		if (request.getQuery() == null || request.getQuery().getSelect() == null)
		{
			return null;
		}

		SelectableNode query = request.getQuery().getSelect();
		if (query.getFrom() == null||!query.getFrom().isTableFunction())
		{
			return null;
		}

		TableFunction fn = query.getFrom();
		if (!SettingsUtil.equalsIgnoreCase("NativeQuery", fn.getName()))
		{
			return null;
		}

		// Only a single wildcard item is accepted: a WHERE, LIMIT or OFFSET, or a non-empty GROUP
		// BY, ORDER BY or HAVING list, all throw.
		if (query.getSelectItems().size() != 1
			|| !(query.getSelectItems().get(0)instanceof Wildcard)
			|| query.getWhere() != null
			|| (query.getGroupBy() != null&&query.getGroupBy().size() > 0)
			|| (query.getOrderBy() != null&&query.getOrderBy().size() > 0)
			|| (query.getHaving() != null&&query.getHaving().size() > 0)
			|| query.getLimit() != null
			|| query.getOffset() != null)
		{
			throw ErrorFactory.create(new ErrorInfo.Builder().format("The query cannot be executed. " +
				"When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.").build());
		}

		Identifier name;
		// Only the first argument is read: a bare name such as NativeQuery(MyQuery) is used as the
		// identifier directly, while any other argument is cast to Operand, its value converted to
		// a string and quoted for the SQL dialect.
		if (fn.getArguments().getValues().get(0) instanceof ColumnReference)
		{
			ColumnReference id =(ColumnReference)fn.getArguments().getValues().get(0);
			name = new Identifier(id.getName());
		}
		else
		{
			Operand o =(Operand)fn.getArguments().getValues().get(0);
			name = Identifier.quote(o.getValue().asString(""), SqlDialect.INSTANCE);
		}

		// The replacement request names the native query identifier but keeps the original
		// context, parameters and flags.
		request = new ResultSpec(name, request.getContext(), request.getParameters(), request.getFlags());
		NativeResultSet nativeResult = new NativeResultSet(connection, request);
		// The query is rebuilt with the direct flag set and stored back before the result set is
		// returned as the handle.
		nativeResult.setQuery(nativeResult.getQuery().getBuilder().setDirect(true).build());
		return nativeResult;
	}

	/**
	 * Sends the SQL as a prepared statement to props.url and wraps the collected page, together
	 * with the connection and settings, in a result cursor.
	 */
	public static ResultCursor executeStatement(String sql, ConnectionProperties config, PrestoSettings props)
		throws Exception {
		ResultPage data = executePrepared(props.url, sql, config, props);
		return new PrestoResultSet(data, config, props);
	}

	/**
	 * Runs a request at the given URL while it is registered with the queue; when the queue
	 * refuses registration the request is never run and null is returned.
	 */
	static ResultPage executeWithFilter(String url, ConnectionProperties config, PrestoSettings props,
		PagedResultQueue queue)
		throws Exception {

		RequestContext context = RequestFactory.newContext();
		ConfigParser.apply(context, config);

		HttpRequest request = buildRequest(context, props, config.getClientInfo());
		request.setUrl(url);

		ResponseCollector handler = new ResponseCollector(new PrestoResponseParser());
		QueryExecution exec = new QueryExecution(request);
		exec.setHandler(handler);

		// The handler and execution are closed here because the try/finally below is not reached
		// on this path.
		if (!queue.registerRequest(exec)) {
			handler.close();
			exec.close();
			return null;
		}

		// The inner catch only rewraps parse failures from run; the outer finally still closes the
		// handler, unregisters from the queue and closes the execution, on success and on any
		// exception, including the rewrapped one.
		try {
			try {
				exec.run();
			}
			catch (ParseFailureException ex) {
				throw wrapAuthError(props.authScheme, ex, exec);
			}
			// Placed after a successful run so the response headers exist and the transaction id
			// is updated before the result is returned.
			trackTransaction(props, exec);

			return handler.getResult();
		}
		finally {
			handler.close();
			queue.unregisterRequest(exec);
			exec.close();
		}
	}

	/**
	 * Same flow as executeWithFilter but without a queue: the SQL is attached with setPreparedSql
	 * and sent through runPrepared.
	 */
	private static ResultPage executePrepared(String url, String sql, ConnectionProperties config, PrestoSettings props)
		throws Exception {

		RequestContext context = RequestFactory.newContext();
		ConfigParser.apply(context, config);

		HttpRequest request = buildRequest(context, props, config.getClientInfo());
		request.setUrl(url);

		ResponseCollector handler = new ResponseCollector(new PrestoResponseParser());
		QueryExecution exec = new QueryExecution(request);
		exec.setPreparedSql(sql);
		exec.setHandler(handler);

		try {
			try {
				exec.runPrepared();
			}
			catch (ParseFailureException ex) {
				throw wrapAuthError(props.authScheme, ex, exec);
			}
			trackTransaction(props, exec);

			return handler.getResult();
		}
		finally {
			handler.close();
			exec.close();
		}
	}

	/**
	 * Runs the request, collects the response body as text, throws if that body holds a JSON error
	 * object, and otherwise returns it unchanged.
	 */
	public static String fetchText(String url, ConnectionProperties config, PrestoSettings props)
		throws Exception {
		RequestContext context = RequestFactory.newContext();
		ConfigParser.apply(context, config);

		HttpRequest request = buildRequest(context, props, config.getClientInfo());
		request.setUrl(url);

		StringResultHandler handler = new StringResultHandler();
		QueryExecution exec = new QueryExecution(request);
		exec.setHandler(handler);

		try {
			exec.run();
		}
		catch (ParseFailureException ex) {
			throw wrapAuthError(props.authScheme, ex, exec);
		}

		String result = handler.getResult();
		checkErrorBody(result);
		return result;
	}

	/**
	 * Runs the request through runUpdate; the response body is only checked for an error object
	 * and is not returned.
	 */
	public static void executeAndCheck(String url, ConnectionProperties config, PrestoSettings props)
		throws Exception {
		RequestContext context = RequestFactory.newContext();
		ConfigParser.apply(context, config);

		HttpRequest request = buildRequest(context, props, config.getClientInfo());
		request.setUrl(url);

		StringResultHandler handler = new StringResultHandler();
		QueryExecution exec = new QueryExecution(request);
		exec.setHandler(handler);

		try {
			exec.runUpdate();
		}
		catch (ParseFailureException ex) {
			throw wrapAuthError(props.authScheme, ex, exec);
		}

		checkErrorBody(handler.getResult());
	}

	/**
	 * Prefix order matters: timestamp is tested before time, so a name such as timestamp(3) maps
	 * to TIMESTAMP rather than TIME; decimal(10,2) maps to DECIMAL, and any other name is left to
	 * JdbcTypes.lookup.
	 */
	public static int toJdbcType(String typeName) {
		if (SettingsUtil.startsWithIgnoreCase(typeName, "decimal")) {
			return Types.DECIMAL;
		}
		if (SettingsUtil.startsWithIgnoreCase(typeName, "varchar")) {
			return Types.VARCHAR;
		}
		if (SettingsUtil.startsWithIgnoreCase(typeName, "char")) {
			return Types.CHAR;
		}
		if (SettingsUtil.startsWithIgnoreCase(typeName, "timestamp")) {
			return Types.TIMESTAMP;
		}
		if (SettingsUtil.startsWithIgnoreCase(typeName, "time")) {
			return Types.TIME;
		}
		return JdbcTypes.lookup(typeName);
	}

	/**
	 * Trino header names are used only when prestoKind equals Trino ignoring case; any other
	 * value, null included, selects the Presto names. An empty or null user becomes trino or
	 * presto to match.
	 */
	private static HttpRequest buildRequest(RequestContext ctx, PrestoSettings props, ClientInfo ci)
		throws ParseFailureException {
		HttpRequest req = new HttpRequest(ctx, ci);
		req.setContentType("application/json");

		boolean trino = false;
		if (SettingsUtil.equalsIgnoreCase(props.prestoKind, "Trino")) {
			trino = true;
		}

		String user = props.user;
		if (SettingsUtil.isNullOrEmpty(user)) {
			if (trino) {
				user = "trino";
			}
			else {
				user = "presto";
			}
		}

		String userHeader = (trino) ? "X-Trino-User" : "X-Presto-User";
		req.addHeader(userHeader, user);

		String catalog = props.catalog;
		if (!SettingsUtil.isNullOrEmpty(catalog)) {
			String h = (trino) ? "X-Trino-Catalog" : "X-Presto-Catalog";
			req.addHeader(h, catalog);
		}

		String schema = props.schema;
		if (!SettingsUtil.isNullOrEmpty(schema)) {
			String h = (trino) ? "X-Trino-Schema" : "X-Presto-Schema";
			req.addHeader(h, schema);
		}

		String session = props.sessionProperties;
		if (!SettingsUtil.isNullOrEmpty(session)) {
			String h = (trino) ? "X-Trino-Session" : "X-Presto-Session";
			req.addHeader(h, session);
		}

		String tx = (trino) ? "X-Trino-Transaction-Id" : "X-Presto-Transaction-Id";
		// The transaction header is sent on every request, carrying props.transactionId or NONE as
		// the default.
		req.addHeader(tx, SettingsUtil.orDefault(props.transactionId, "NONE"));

		// Kerberos sends a Negotiate header with the stored token, LDAP and BASIC send user and
		// password, ExternalAuth and JWT each send a Bearer header with their own token, and any
		// other scheme adds no credentials. These branches use props.user, not the defaulted user
		// above.
		req.setAuthType(props.authScheme);

		if (SettingsUtil.equalsIgnoreCase(props.authScheme, "Kerberos")) {
			req.setUser(props.user);
			req.setAuthorization("Negotiate " + props.kerberosToken);
		}
		else if (SettingsUtil.equalsIgnoreCase(props.authScheme, "LDAP")
			|| SettingsUtil.equalsIgnoreCase(props.authScheme, "BASIC")) {
			req.setUser(props.user);
			req.setPassword(props.password);
		}
		else if (SettingsUtil.equalsIgnoreCase(props.authScheme, "ExternalAuth")) {
			req.setAuthorization("Bearer " + props.oauthAccessToken);
		}
		else if (SettingsUtil.equalsIgnoreCase(props.authScheme, "JWT")) {
			req.setAuthorization("Bearer " + props.jwtAccessToken);
		}

		return req;
	}

	/**
	 * Null or empty bodies pass. Otherwise the body is parsed as JSON with validation, and an
	 * error object throws with its errorCode and message, each left empty when that field is
	 * absent; a body without an error object passes silently.
	 */
	private static void checkErrorBody(String json)
		throws Exception {
		if (SettingsUtil.isNullOrEmpty(json)) {
			return;
		}

		JsonReader reader = new JsonReader();
		reader.configure("StringProcessingOptions=3");
		reader.load(json);
		reader.setValidate(true);
		reader.parse();

		if (reader.exists("/json/error")) {
			String errorCode = "";
			if (reader.exists("/json/error/errorCode")) {
				reader.select("/json/error/errorCode");
				errorCode = reader.getString();
			}

			String errorMessage = "";
			if (reader.exists("/json/error/message")) {
				reader.select("/json/error/message");
				errorMessage = reader.getString();
			}

			throw ErrorFactory.create(new ErrorInfo.Builder().format("ErrorCode : '{0}', errorMessage : '{1}'",
				errorCode, errorMessage).build());
		}
	}

	/**	Keeps the transaction id the server started; drops it when the server clears it (commit, rollback). */
	private static void trackTransaction(PrestoSettings props, QueryExecution exec) {
		// Header names are lowercased and matched by suffix, so both the X-Presto- and X-Trino-
		// forms match in any case. Only the first value is kept: a response with
		// x-trino-started-transaction-id: abc sets transactionId to abc, which buildRequest then
		// sends.
		for (Map.Entry<String, List<String>> h : exec.getResponseHeaders().entrySet()) {
			String name = h.getKey().toLowerCase();
			if (name.endsWith("-started-transaction-id")) {
				props.transactionId = h.getValue().get(0);
			}
			else if (name.endsWith("-clear-transaction-id")) {
				props.transactionId = null;
			}
		}
	}

	/**
	 * The failure is wrapped as an OAuth error only when the scheme is ExternalAuth, its code is
	 * 401 and the response has a header under the exact key www-authenticate; in every other case
	 * the original exception is returned unchanged.
	 */
	private static ParseFailureException wrapAuthError(String authType, ParseFailureException ex, QueryExecution exec) {
		if (SettingsUtil.equalsIgnoreCase(authType, "ExternalAuth")
			&& SettingsUtil.equalsIgnoreCase(ErrorFactory.codeOf(ex), "401")) {
			if (exec.getResponseHeaders().containsKey("www-authenticate")) {
				ErrorInfo err = new ErrorInfo(ErrorCategory.OAUTH, 196613,
					"OAuth access token is invalid or expired.");
				return ErrorFactory.wrap(err, ex);
			}
		}
		return ex;
	}
}
