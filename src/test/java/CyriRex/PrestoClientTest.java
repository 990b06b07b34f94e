/*
 * Tests PrestoStatementImpl through its public calls against a PrestoStandIn started once for the
 * whole class. Most tests go through connect, query and rows: connect builds ConnectionProperties
 * from a base string plus extra settings and calls setupConnection. rows then reads each cursor
 * row as pipe-joined text. The server's shared requests list and lastHeaders record what the
 * client sent. lastPost pulls out the most recent statement text. Tests that clear requests must
 * do so before the calls they inspect. Data written by one test, such as committed inserts, stays
 * on the shared server for the tests that follow.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**	The Presto client through PrestoStatementImpl, against the stand-in server (stubs/) started here. */
class PrestoClientTest
{
	/**
	 * Shared by all tests; created in start and closed in stop.
	 */
	static PrestoStandIn server;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the server pick a free port, which props reads back through getPort.
		server = new PrestoStandIn(0);
	}

	@AfterAll
	static void stop()
	{
		server.close();
	}

	private static ConnectionProperties props(String extra)
	{
		// extra is appended after the defaults, so a test can add settings such as AuthScheme or
		// override Schema.
		return new ConnectionProperties("Server=127.0.0.1;Port=" + server.getPort() + ";User=tester;Catalog=tpch;Schema=tiny;" + extra);
	}

	static PrestoStatementImpl connect(String extra) throws Exception
	{
		PrestoStatementImpl st = new PrestoStatementImpl(props(extra), null);
		st.setupConnection();
		return st;
	}

	static ResultCursor query(PrestoStatementImpl st, String sql, ParamBindings args) throws Exception
	{
		// Wraps the SQL in an Identifier-based ResultSpec to get a handle, then executes it with
		// the same bindings.
		return st.executeQuery(st.createHandle(new ResultSpec(new Identifier(sql), null, args, 0)), args, 0);
	}

	/**	The rows as text, columns joined by '|'. */
	static List<String> rows(PrestoStatementImpl st, String sql, ParamBindings args) throws Exception
	{
		List<String> out = new ArrayList<String>();
		ResultCursor c = query(st, sql, args);
		try
		{
			while (c.next())
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
				{
					// Every column is read as VARCHAR. A SQL NULL comes back as null, which
					// StringBuilder appends as the text "null".
					sb.append(i > 0 ? "|" : "").append(c.getValue(i, Types.VARCHAR));
				}
				out.add(sb.toString());
			}
		}
		finally
		{
			c.close();
		}
		return out;
	}

	private static ParamBindings bind(Object... nameValueType)
	{
		ParamBindings b = new ParamBindings();
		// Arguments come in triples of name, value and java.sql.Types code. A count that is not a
		// multiple of three fails with an index error.
		for (int i = 0; i < nameValueType.length; i += 3)
		{
			b.add(new BoundValue((String) nameValueType[i], nameValueType[i + 1], (Integer) nameValueType[i + 2], 0));
		}
		return b;
	}

	static String lastPost()
	{
		// Locks the same list the server appends to, so the scan does not race with a request
		// being recorded.
		synchronized (server.requests)
		{
			for (int i = server.requests.size() - 1; i >= 0; i--)
			{
				if (server.requests.get(i).startsWith("POST "))
				{
					// Drops the "POST " prefix, leaving the statement text that was sent. Returns
					// null when no POST has been recorded.
					return server.requests.get(i).substring(5);
				}
			}
		}
		return null;
	}

	private static String setupError(String extra)
	{
		return assertThrows(ParseFailureException.class, () -> connect(extra)).getMessage();
	}

	/**	Job 1: setupConnection checks each AuthScheme's required values and MaxBufferedPages, then pings /v1/info. */
	@Test
	void connectChecksSettingsAndPingsServer() throws Exception
	{
		// Cleared first so index 0 is this connection's first request.
		server.requests.clear();
		connect("AuthScheme=BASIC;Password=pw");
		assertEquals("GET /v1/info", server.requests.get(0));
		// With InitiateOAuth=OFF, ExternalAuth connects without a token. The same scheme without
		// that setting fails below, because it tries to get an authorization URL.
		connect("AuthScheme=ExternalAuth;InitiateOAuth=OFF");

		assertTrue(setupError("AuthScheme=JWT").contains("JWTAccessToken is required"));
		assertTrue(setupError("AuthScheme=LDAP").contains("User and Password are required"));
		assertTrue(setupError("AuthScheme=ExternalAuth").contains("GetOAuthAuthorizationURL call failed!"));
		// 0 and 17 sit just outside the accepted range of 1 to 16, and both give the same message.
		assertEquals("MaxBufferedPages must be between 1 and 16.", setupError("MaxBufferedPages=0"));
		assertEquals("MaxBufferedPages must be between 1 and 16.", setupError("MaxBufferedPages=17"));
		// a rejected OAuth token is reported as such; a rejected JWT keeps the HTTP status as its code
		ParseFailureException e = assertThrows(ParseFailureException.class, () -> connect("AuthScheme=ExternalAuth;OAuthAccessToken=expired"));
		assertEquals("oauth:196613", e.getCode());
		assertEquals("401", assertThrows(ParseFailureException.class, () -> connect("AuthScheme=JWT;JWTAccessToken=expired")).getCode());
		// no server on the port: the ping fails
		PrestoStatementImpl st = new PrestoStatementImpl(new ConnectionProperties("Server=127.0.0.1;Port=1;User=u"), null);
		// Port 1 has no listener, so the /v1/info ping during setup fails.
		assertThrows(ParseFailureException.class, st::setupConnection);
	}

	/**	Job 2: typed values, nested values as JSON text, rows over several pages with the prefetch thread. */
	@Test
	void queryReadsTypedValuesOverPages() throws Exception
	{
		PrestoStatementImpl st = connect("");
		// all_types returns three rows: one with a value for every type, one more, and one whose
		// first column is null.
		ResultCursor c = query(st, "SELECT * FROM all_types", null);
		assertTrue(c.next());
		assertEquals("alpha", c.getValue(0, Types.VARCHAR));
		assertEquals(Integer.valueOf(1), c.getValue(1, Types.INTEGER));
		assertEquals(Long.valueOf(10000000000L), c.getValue(2, Types.BIGINT));
		assertEquals(Double.valueOf(1.5), c.getValue(3, Types.DOUBLE));
		assertEquals(new BigDecimal("12.34"), c.getValue(4, Types.DECIMAL));
		assertEquals(Boolean.TRUE, c.getValue(5, Types.BOOLEAN));
		assertEquals("2024-01-15", ((DateTimeValue) c.getValue(6, Types.DATE)).format("yyyy-MM-dd"));
		assertEquals("2024-01-15 10:30:00.123", ((DateTimeValue) c.getValue(7, Types.TIMESTAMP)).format("yyyy-MM-dd HH:mm:ss.fff"));
		// An array value comes back as JSON text, with the inner quote escaped.
		assertEquals("[\"a\",\"b\\\"c\"]", c.getValue(8, Types.VARCHAR));
		assertEquals("[1,\"one\"]", c.getValue(9, Types.VARCHAR));
		assertTrue(c.next());
		assertTrue(c.next());
		// The third row's first column is SQL NULL, and there is no fourth row.
		assertNull(c.getValue(0, Types.VARCHAR));
		assertFalse(c.next());
		c.close();

		server.requests.clear();
		assertEquals(List.of("0|AFRICA", "1|AMERICA", "2|ASIA", "3|EUROPE", "4|MIDDLE EAST"),
			rows(st, "SELECT regionkey, name FROM region ORDER BY regionkey", null));
		// The five region rows come over three statement GET requests, which shows the results are
		// paged.
		assertEquals(3, server.requests.stream().filter(r -> r.startsWith("GET /v1/statement/")).count());
		assertEquals(List.of("1", "2"), rows(st, "SELECT regionkey FROM region ORDER BY regionkey LIMIT 2 OFFSET 1", null));
		// one thread: the pages are fetched inline
		assertEquals(5, rows(connect("MaxThreads=1;MaxBufferedPages=1"), "SELECT name FROM nation", null).size());
		// a zone name takes that zone's offset at the wall time: 03:30 on the spring-forward day is daylight time
		PagedResultReader z = new PagedResultReader(new ResultPage(List.<String[]>of(new String[] { "2024-03-10 03:30:00.000 America/New_York" }),
			List.of(new PrestoColumn("t", "timestamp(3) with time zone", "timestamp", "3", null)), null, "FINISHED", null, null, null), props(""), null);
		assertTrue(z.next());
		assertEquals("2024-03-10 03:30:00.000-04:00", z.getValue(0, Types.VARCHAR));
	}

	/**	Job 2: a server error comes back as an exception with its message; closing early cancels the query. */
	@Test
	void queryErrorsAndEarlyClose() throws Exception
	{
		PrestoStatementImpl st = connect("MaxThreads=1");
		// The message starts with the server's error name and numeric code, followed by its text.
		Exception e = assertThrows(ParseFailureException.class, () -> rows(st, "SELECT * FROM nosuch", null));
		assertTrue(e.getMessage().startsWith("TABLE_NOT_FOUND (46): "), e.getMessage());
		// Run with default threads as well, so the error also surfaces when pages are fetched by
		// the prefetch thread.
		assertThrows(ParseFailureException.class, () -> rows(connect(""), "SELECT * FROM nosuch", null));

		server.requests.clear();
		ResultCursor c = query(st, "SELECT name FROM nation", null);
		assertTrue(c.next());
		c.close();
		// Closing after the first row sends a DELETE for the running statement, and it is the last
		// request recorded.
		assertTrue(server.requests.get(server.requests.size() - 1).startsWith("DELETE /v1/statement/"), server.requests.toString());
	}

	/**	Job 3: QueryPassthrough sends the text as is with the parameters bound; NativeQuery runs its inner text. */
	@Test
	void passthroughAndNativeQuery() throws Exception
	{
		PrestoStatementImpl pass = connect("QueryPassthrough=true");
		String sql = "select name from nation where nationkey = ? or name = ? order by 1";
		// Positional ? markers are filled in order: an integer as a bare literal, a string in
		// single quotes.
		assertEquals(List.of("CANADA", "EGYPT"), rows(pass, sql, bind("a", 3, Types.INTEGER, "b", "EGYPT", Types.VARCHAR)));
		assertEquals("select name from nation where nationkey = 3 or name = 'EGYPT' order by 1", lastPost());
		// With null bindings the text comes back unchanged, markers included.
		assertEquals("select ? where x = @a", ConfigParser.bindSql("select ? where x = @a", null));

		PrestoStatementImpl st = connect("");
		assertEquals(List.of("3"), rows(st, "SELECT * FROM NativeQuery('select count(*) from nation where regionkey = 1')", null));
		// Only the quoted inner text is posted, not the outer SELECT around it.
		assertEquals("select count(*) from nation where regionkey = 1", lastPost());
		// NativeQuery is accepted only on its own; an added WHERE clause makes the statement
		// rejected.
		assertThrows(ParseFailureException.class,
			() -> rows(st, "SELECT * FROM NativeQuery('select 1') WHERE 1 = 1", null));
		// a parsed query gets its parameters bound too
		assertEquals(List.of("BRAZIL"), rows(st, "SELECT name FROM nation WHERE nationkey = @k", bind("k", 2, Types.INTEGER)));
		// inside arithmetic (a unary minus too), and a bound select item keeps its alias
		assertEquals(List.of("CANADA", "EGYPT"),
			rows(st, "SELECT name FROM nation WHERE nationkey * ? > -? ORDER BY 1", bind("a", 10, Types.INTEGER, "b", -20, Types.INTEGER)));
		rows(st, "SELECT ? AS tag, regionkey * ? FROM region", bind("t", "x", Types.VARCHAR, "n", 2, Types.INTEGER));
		// Parsed queries are rebuilt before sending: identifiers are double-quoted, the table is
		// qualified with the connection's catalog and schema, and products are parenthesized.
		assertEquals("SELECT 'x' AS \"tag\", (\"regionkey\" * 2) FROM \"tpch\".\"tiny\".\"region\"", lastPost());
	}

	/**	Job 4: catalog listings from system.jdbc, with patterns and both column orders. */
	@Test
	void metadataListings() throws Exception
	{
		PrestoStatementImpl st = connect("");
		assertEquals("tpch", st.getCatalogs()[0].catalogName);
		List<String> schemas = new ArrayList<String>();
		for (SchemaInfo s : st.getSchemas(null))
		{
			schemas.add(s.schemaName);
		}
		// Schemas of the tpch catalog, returned sorted.
		assertEquals(List.of("sf1", "tiny"), schemas);
		TableInfo[] tables = st.getTables(null, "tiny", "nation%", null);
		assertEquals(2, tables.length);
		assertEquals("nation_names", tables[1].tableName);
		assertEquals("VIEW", st.getTables(null, null, "nation%", new String[] { "VIEW" })[0].tableType);
		assertEquals(2, st.getTables(null, null, "nation%", new String[] { "VIEW", "TABLE" }).length);
		// '_' matches exactly one character, so "regio_" finds region, while "regio" with no
		// wildcard matches nothing.
		assertEquals("region", st.getTables(null, "tiny", "regio_", null)[0].tableName);
		assertEquals(0, st.getTables(null, "tiny", "regio", null).length);
		// only the LIKE escape character is escaped, and only in a pattern
		rows(st, "CREATE TABLE \"a[b\" (x INT)", null);
		// The table created just above is found by the literal name and by the pattern, so '[' is
		// not treated as a wildcard.
		assertEquals(1, st.getTables(null, "tiny", "a[b", null).length);
		assertEquals(1, st.getTables(null, "tiny", "a[%", null).length);

		ColumnInfo[] cols = st.getColumns(null, "tiny", "region", null);
		// By default columns are sorted by name, yet each keeps its table ordinal: regionkey is 1
		// even though it is listed third.
		assertEquals("comment,name,regionkey", names(cols));
		assertEquals(Types.BIGINT, cols[2].dataType);
		assertFalse(cols[2].nullable);
		assertEquals(1, cols[2].ordinal);
		// SortColumns=false keeps the table's own column order.
		assertEquals("regionkey,name,comment", names(connect("SortColumns=false").getColumns(null, "tiny", "region", null)));
		// the column a resolver finds is the named one, not a LIKE match
		assertEquals("name", st.findColumn("tpch", "tiny", "region", "name").getColumnName());
		// findColumn matches the literal name only, so '_' works as no wildcard here.
		assertNull(st.findColumn("tpch", "tiny", "region", "nam_"));

		ProcedureInfo[] procs = st.getProcedures(null, null, "multiply");
		assertEquals(1, procs.length);
		assertEquals(2, st.getProcedureColumns(null, null, "multiply").length);
	}

	private static String names(ColumnInfo[] cols)
	{
		StringBuilder sb = new StringBuilder();
		for (ColumnInfo c : cols)
		{
			sb.append(sb.length() > 0 ? "," : "").append(c.columnName);
		}
		return sb.toString();
	}

	/**	Job 5: setAutoCommit(false) begins a transaction whose id goes back with each request; commit and rollback end it. */
	@Test
	void transactions() throws Exception
	{
		PrestoStatementImpl st = connect("Schema=sf1");
		PrestoStatementImpl other = connect("Schema=sf1");
		st.setAutoCommit(false);
		// With auto-commit off, this insert runs inside the transaction just begun, and its id is
		// sent in the transaction header.
		rows(st, "INSERT INTO region VALUES (10, 'TEN', 'x')", null);
		assertNotEquals("NONE", server.lastHeaders.getFirst("X-Presto-Transaction-Id"));
		assertEquals(List.of("1"), rows(st, "SELECT count(*) FROM region WHERE regionkey = 10", null));
		// A second connection does not see the uncommitted row.
		assertEquals(List.of("0"), rows(other, "SELECT count(*) FROM region WHERE regionkey = 10", null));
		st.rollbackTransaction();
		assertEquals(List.of("0"), rows(st, "SELECT count(*) FROM region WHERE regionkey = 10", null));
		// After rollback the client sends NONE as the transaction id again.
		assertEquals("NONE", server.lastHeaders.getFirst("X-Presto-Transaction-Id"));

		st = connect("Schema=sf1");
		// This isolation value makes the transaction start with SERIALIZABLE, as the next
		// assertion checks.
		st.setTransactionIsolation(1048576);
		st.setAutoCommit(false);
		assertEquals("START TRANSACTION ISOLATION LEVEL SERIALIZABLE", lastPost());
		rows(st, "INSERT INTO region VALUES (11, 'ELEVEN', 'x')", null);
		st.setAutoCommit(true);
		// Turning auto-commit back on commits the open transaction, so row 11 stays on the shared
		// server for later tests.
		assertEquals("COMMIT", lastPost());
		assertEquals(List.of("1"), rows(other, "SELECT count(*) FROM region WHERE regionkey = 11", null));
	}

	/**	Job 6: INSERT/UPDATE/DELETE batches with parameters, consecutive INSERTs merged, per-entry counts and errors. */
	@Test
	void batches() throws Exception
	{
		PrestoStatementImpl st = connect("Schema=sf1");
		StatementHandle h = st.createHandle(new ResultSpec(new Identifier("x"), null, null, 0));
		// One parsed statement is reused, so each addBatch call gets its own bindings.
		ParsedStatement insert = parse("INSERT INTO region (regionkey, name, comment) VALUES (@k, @n, 'batch')");
		st.addBatch(h, insert, bind("k", 20, Types.INTEGER, "n", "A", Types.VARCHAR));
		st.addBatch(h, insert, bind("k", 21, Types.INTEGER, "n", "B", Types.VARCHAR));
		st.addBatch(h, parse("UPDATE region SET comment = 'upd', regionkey = regionkey + ? WHERE regionkey >= ?"),
			bind("d", 10, Types.INTEGER, "k", 20, Types.INTEGER));
		st.addBatch(h, parse("DELETE FROM nosuch WHERE regionkey = 1"));
		st.addBatch(h, parse("DELETE FROM region WHERE comment = 'upd'"));
		assertEquals(5, st.getBatchSize());
		int[] counts = st.executeBatch();
		// The two inserts add one row each. The update moves keys 20 and 21 to 30 and 31, so it
		// counts 2. The failing delete counts 0. The last delete removes the two rows now marked
		// 'upd'.
		assertArrayEquals(new int[] { 1, 1, 2, 0, 2 }, counts);
		// A failing entry is kept as a per-entry error and does not stop the rest of the batch.
		assertNotNull(st.getBatchError(3));
		assertNull(st.getBatchError(0));
		assertEquals(2, st.getUpdateCount(4));
		// The two consecutive INSERTs are sent as one statement with their VALUES lists joined by
		// ", ".
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST INSERT") && r.contains("), (")), "merged INSERT");

		// Only INSERT, UPDATE and DELETE are accepted in a batch. A parameter with no binding is
		// rejected when added, not when executed.
		assertThrows(ParseFailureException.class, () -> st.addBatch(h, parse("SELECT 1")));
		assertThrows(ParseFailureException.class,
			() -> st.addBatch(h, parse("INSERT INTO region (regionkey) VALUES (@missing)"), bind("k", 1, Types.INTEGER)));
		st.clearBatch();
		assertEquals(0, st.getBatchSize());
	}

	private static ParsedStatement parse(String sql) throws Exception
	{
		return new StatementFactory(SqlDialect.INSTANCE).parse(sql);
	}

	/**	Job 7: Presto or Trino headers by PrestoKind; Basic, Bearer, catalog, schema and session headers. */
	@Test
	void headers() throws Exception
	{
		// PrestoKind=Trino switches every header to the X-Trino- prefix, and SessionProperties is
		// sent as the session header.
		rows(connect("PrestoKind=Trino;SessionProperties=query_max_run_time=1h"), "SELECT 1", null);
		assertEquals("tester", server.lastHeaders.getFirst("X-Trino-User"));
		assertEquals("tpch", server.lastHeaders.getFirst("X-Trino-Catalog"));
		assertEquals("tiny", server.lastHeaders.getFirst("X-Trino-Schema"));
		assertEquals("query_max_run_time=1h", server.lastHeaders.getFirst("X-Trino-Session"));
		assertNull(server.lastHeaders.getFirst("X-Presto-User"));

		rows(connect("AuthScheme=Basic;Password=secret"), "SELECT 1", null);
		assertEquals("tester", server.lastHeaders.getFirst("X-Presto-User"));
		// Basic auth sends Base64 of user:password in UTF-8.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("tester:secret".getBytes("UTF-8")),
			server.lastHeaders.getFirst("Authorization"));

		rows(connect("AuthScheme=JWT;JWTAccessToken=tok"), "SELECT 1", null);
		assertEquals("Bearer tok", server.lastHeaders.getFirst("Authorization"));

		// Neither User nor auth settings are given, so requests go out under the user name
		// "presto".
		PrestoStatementImpl anon = new PrestoStatementImpl(new ConnectionProperties("Server=127.0.0.1;Port=" + server.getPort()), null);
		anon.setupConnection();
		rows(anon, "SELECT 1", null);
		assertEquals("presto", server.lastHeaders.getFirst("X-Presto-User"));
	}
}
