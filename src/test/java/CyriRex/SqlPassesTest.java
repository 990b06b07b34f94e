/*
 * Runs SQL through PrestoStatementImpl against the HTTP server that PrestoClientTest starts once
 * for this class. It checks both the rows returned and, through lastPost, the SQL the driver
 * posted. Local views and variable tables are resolved into the posted SQL, engine functions with
 * constant arguments are evaluated before posting, and other passes rewrite HAVING aliases and NOT
 * LIKE and qualify tables with tpch.tiny. PIVOT and UNPIVOT run end to end, while the last tests
 * use the parser and metadata classes directly.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Engine statements, local views, engine functions and the tree passes, on the driver's statement path against the stand-in; PIVOT parsing and column-metadata helpers. */
class SqlPassesTest
{
	/**
	 * Parses without running, for tests that only need the tree.
	 */
	static BaseStatement tree(String sql) throws Exception
	{
		return new StatementFactory(SqlDialect.INSTANCE).parse(sql).getTree();
	}

	@BeforeAll
	static void start() throws Exception
	{
		// One server serves every test in the class; the tests keep apart by using different table
		// names.
		PrestoClientTest.start();
	}

	@AfterAll
	static void stop()
	{
		PrestoClientTest.stop();
	}

	/**	Runs each statement as the Example does; the rows of the last one. */
	static List<String> run(PrestoStatementImpl st, String... sql) throws Exception
	{
		// Only the last statement's rows are returned, earlier ones running for their effects;
		// each row is one string with its columns joined by '|', as the expected values show.
		List<String> rows = null;
		for (String s : sql)
			rows = PrestoClientTest.rows(st, s, null);
		return rows;
	}

	static String fails(PrestoStatementImpl st, String sql)
	{
		// Server errors such as an unknown table also surface as ParseFailureException, whose
		// message begins with the error name.
		return assertThrows(ParseFailureException.class, () -> run(st, sql)).getMessage();
	}

	@Test
	void truncateEmptiesTheTable() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		// TRUNCATE leaves no rows, so the final count is 0.
		assertEquals("[0]", run(st, "CREATE TABLE trunc_t (id INT)", "INSERT INTO trunc_t VALUES (1), (2)", "TRUNCATE TABLE trunc_t",
			"SELECT count(*) FROM trunc_t").toString());
		assertTrue(fails(st, "TRUNCATE TABLE no_such_t").startsWith("TABLE_NOT_FOUND"));
	}

	@Test
	void localViewsAreReadUntilDropped() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		List<String> status = new ArrayList<String>();
		// Collects each status report as code and text; each of the three local-view statements
		// reports 4096 with its leading words.
		st.setStatusReporter((code, text) -> status.add(code + " " + text));
		assertEquals("[4|MIDDLE EAST]", run(st, "CREATE LOCAL VIEW lv AS SELECT regionkey, name FROM region WHERE regionkey > 2",
			"SELECT * FROM lv WHERE name LIKE 'M%'").toString());
		// The server receives the view's query inlined as a derived table named after the view,
		// with region qualified; of the regions above 2, only MIDDLE EAST starts with M.
		assertEquals("SELECT * FROM (SELECT \"regionkey\", \"name\" FROM \"tpch\".\"tiny\".\"region\" WHERE \"regionkey\" > 2) AS \"lv\""
			+ " WHERE \"name\" LIKE 'M%'", PrestoClientTest.lastPost());
		// ALTER replaces the stored query, so the view now yields region 0 only.
		assertEquals("[AFRICA]", run(st, "ALTER LOCAL VIEW lv AS SELECT name FROM region WHERE regionkey = 0", "SELECT * FROM lv").toString());
		run(st, "DROP LOCAL VIEW lv");
		// After DROP the name is unknown again, and the driver reports TABLE_NOT_FOUND.
		assertTrue(fails(st, "SELECT * FROM lv").startsWith("TABLE_NOT_FOUND"));
		assertEquals("[4096 CREATE LOCAL VIEW, 4096 ALTER LOCAL VIEW, 4096 DROP LOCAL VIEW]", status.toString());
	}

	@Test
	void variableTablesResolveUntilReset() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		// VariableRegistry is static and so shared by all connections; @src stands for region
		// until RESET, which returns no rows and removes it.
		VariableRegistry.set("@src", "region");
		assertEquals("[AMERICA]", run(st, "SELECT name FROM @src WHERE regionkey = 1").toString());
		assertEquals(0, PrestoClientTest.query(st, "RESET @src", null).getRowCount());
		assertTrue(fails(st, "SELECT name FROM @src").startsWith("TABLE_NOT_FOUND"));
	}

	@Test
	void engineFunctionsAreEvaluatedBeforeTheQueryIsSent() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		// Every argument is constant, so only the results are posted: '12a' is not numeric (0),
		// INDEXOF ignores case and finds WORLD at zero-based index 6, and 17 mod 5 is 2. The path
		// $.a[1] picks 2, and 3.14159 rounds to 3.14 at scale 2.
		assertEquals("[0|6|2|2|Hello|3.14]", run(st, "SELECT ISNUMERIC('12a'), INDEXOF('Hello World','WORLD'), MOD(17,5),"
			+ " JSON_EXTRACT('{\"a\":[1,2]}','$.a[1]'), CAPITALIZE('hello'), CAST('3.14159' AS DECIMAL(5,2))").toString());
		assertEquals("SELECT 0, 6, 2, 2, 'Hello', 3.14", PrestoClientTest.lastPost());
		// The rows are dated in the previous, current and next year, taken from the local clock so
		// the test holds in any year; THIS_YEAR() matches only id 2.
		int year = new DateTimeValue().getYear();
		assertEquals("[2]", run(st, "CREATE TABLE year_t (id INT, d DATE)", "INSERT INTO year_t VALUES (1, DATE '" + (year - 1) + "-12-31'), (2, DATE '"
			+ year + "-06-01'), (3, DATE '" + (year + 1) + "-01-01')", "SELECT id FROM year_t WHERE d = THIS_YEAR()").toString());
		// a call on a column is the server's
		assertEquals("[" + (year - 1) + "]", run(st, "SELECT YEAR(d) FROM year_t WHERE id = 1").toString());
		// in a join condition and an ORDER BY key too
		assertEquals("[2]", run(st, "SELECT a.id FROM year_t a JOIN year_t b ON b.d = THIS_YEAR() WHERE a.id = b.id").toString());
		// The constant ORDER BY key is folded, so id DESC alone sets the order.
		assertEquals("[2, 1]", run(st, "SELECT id FROM year_t WHERE id < 3 ORDER BY CAPITALIZE('x'), id DESC").toString());
		// INDEXOF('ab', 'b') is 1, so id 1 yields 2.
		assertEquals("[2]", run(st, "SELECT id + INDEXOF('ab', 'b') FROM year_t WHERE id = 1").toString());
		// An arity error states the allowed range and the count given.
		assertEquals("The function SPACE takes 1 to 1 arguments, not 2.", fails(st, "SELECT SPACE(1, 2)"));
	}

	@Test
	void criteriaAliasesAndTablesAreRewrittenForPresto() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		// HAVING n > 1 uses a select alias: the posted SQL puts count(*) there but keeps "n" in
		// ORDER BY; only 'a' occurs twice.
		assertEquals("[a|2]", run(st, "CREATE TABLE pass_t (id INT, name VARCHAR)", "INSERT INTO pass_t VALUES (1, 'a'), (2, 'b'), (3, 'a')",
			"SELECT name, count(*) AS n FROM pass_t GROUP BY name HAVING n > 1 ORDER BY n").toString());
		assertEquals("SELECT \"name\", count(*) AS \"n\" FROM \"tpch\".\"tiny\".\"pass_t\" GROUP BY \"name\" HAVING count(*) > 1 ORDER BY \"n\"",
			PrestoClientTest.lastPost());
		// NOT name LIKE is posted as name NOT LIKE, and the subquery's alias gains AS; id 2 (name
		// b) and id 3 (from the subquery) match.
		assertEquals("[2, 3]", run(st, "SELECT id FROM pass_t WHERE NOT name LIKE 'a%' OR id IN (SELECT id FROM pass_t p WHERE id = 3) ORDER BY id").toString());
		assertEquals("SELECT \"id\" FROM \"tpch\".\"tiny\".\"pass_t\" WHERE \"name\" NOT LIKE 'a%' OR \"id\" IN"
			+ " (SELECT \"id\" FROM \"tpch\".\"tiny\".\"pass_t\" AS \"p\" WHERE \"id\" = 3) ORDER BY \"id\"", PrestoClientTest.lastPost());
		// the subqueries of a DELETE, derived tables among them
		assertEquals("[2]", run(st, "DELETE FROM pass_t WHERE id IN (SELECT id FROM (SELECT id FROM pass_t) d WHERE id > 2)", "SELECT count(*) FROM pass_t").toString());
		// Removing id 3 leaves two rows; the server's request log shows the derived table inside
		// the subquery qualified and aliased with AS as well.
		assertTrue(PrestoClientTest.server.requests.contains("POST DELETE FROM \"tpch\".\"tiny\".\"pass_t\" WHERE \"id\" IN (SELECT \"id\" FROM"
			+ " (SELECT \"id\" FROM \"tpch\".\"tiny\".\"pass_t\") AS \"d\" WHERE \"id\" > 2)"));
	}

	@Test
	void pivotAndUnpivotRunAsPrestoSql() throws Exception
	{
		PrestoStatementImpl st = PrestoClientTest.connect("");
		// East sums Q1 as 10 + 5 = 15 and Q2 as 7; west has no Q1 row, hence null, and its Q3 row
		// falls outside the IN list.
		String pivot = "SELECT * FROM sales PIVOT (SUM(amount) FOR quarter IN ('Q1' AS q1, 'Q2')) AS p";
		assertEquals("[east|15|7, west|null|3]", run(st, "CREATE TABLE sales (region VARCHAR(10), quarter VARCHAR(2), amount INTEGER)",
			"INSERT INTO sales VALUES ('east', 'Q1', 10), ('east', 'Q1', 5), ('east', 'Q2', 7), ('west', 'Q2', 3), ('west', 'Q3', 1)",
			pivot + " ORDER BY region").toString());
		// UNPIVOT turns the pivoted columns back into rows, and west's null Q1 does not come back
		// as a row.
		assertEquals("[east|Q1|15, east|Q2|7, west|Q2|3]", run(st, "SELECT * FROM (" + pivot
			+ ") d UNPIVOT (amount FOR quarter IN (q1 AS 'Q1', Q2)) u ORDER BY region, quarter").toString());
		// a source item without a name gets the generated one (c1)
		assertEquals("[east|15, west|null]", run(st, "SELECT * FROM (SELECT region AS r, upper(quarter), amount AS a FROM sales) d"
			+ " PIVOT (SUM(a) FOR c1 IN ('Q1' AS q1)) p ORDER BY r").toString());
		// Malformed PIVOT clauses fail at parse time: no FOR, no IN, an unclosed parenthesis and a
		// trailing comma.
		for (String bad : new String[] { "SELECT * FROM t PIVOT (SUM(a) quarter IN (1))", "SELECT * FROM t PIVOT (SUM(a) FOR q (1))",
			"SELECT * FROM t PIVOT (SUM(a) FOR q IN (1)", "SELECT * FROM t PIVOT (SUM(a) FOR q IN (1,))" })
			assertThrows(ParseFailureException.class, () -> tree(bad), bad);
	}

	static ColumnInfo column(String catalog, String schema, String table, String name)
	{
		// Metadata rows that differ only in catalog, schema, table and name, all other arguments
		// fixed.
		return new ColumnInfo(1, catalog, schema, table, name, 12, 0, 0, 12, 0, false, false, false, true, false, false, false, null, null, null);
	}

	@Test
	void columnRowsSortAndOrderKeysGiveLabels() throws Exception
	{
		// Added out of order, the rows come back sorted by catalog, schema, table and column, with
		// the null catalog first.
		ColumnMetaDataComparator rows = new ColumnMetaDataComparator();
		for (ColumnInfo c : new ColumnInfo[] { column("b", "s", "t", "x"), column("a", "s", "u", "b"), column("a", "s", "u", "A"),
			column("a", "r", "z", "z"), column(null, "s", "t", "x") })
			rows.add(c);
		StringBuilder order = new StringBuilder();
		for (ColumnInfo c : rows.getRowArray())
			order.append(c.catalogName).append('.').append(c.schemaName).append('.').append(c.tableName).append('.').append(c.columnName).append(' ');
		assertEquals("null.s.t.x a.r.z.z a.s.u.A a.s.u.b b.s.t.x ", order.toString());
		// A non-null column compares greater than null.
		assertEquals(1, rows.compare(column("a", "s", "t", "x"), null));

		// Each ORDER BY key is labelled with its text: the column name, or the ordinal as written.
		SelectableNode q = (SelectableNode) tree("SELECT a FROM t ORDER BY a DESC, 2");
		assertEquals("a", q.getOrderBy().get(0).getLabel());
		assertEquals("2", q.getOrderBy().get(1).getLabel());
	}

	@Test
	void planBundleClonesDeepAndTriplePairHoldsItsPair()
	{
		Plan plan = new Plan(null, "SELECT 1");
		PlanBundle bundle = new PlanBundle(plan, new LiteralValue[] { new LiteralValue(DataType.STRING, "x") });
		// The clone shares the Plan but has its own copy of each step value, which keeps the
		// content "x".
		PlanBundle copy = (PlanBundle) bundle.clone();
		assertSame(plan, copy.getPlan());
		assertNotSame(bundle.getSteps()[0], copy.getSteps()[0]);
		assertEquals("x", copy.getSteps()[0].asString(null));
		ParsePair first = new ParsePair();
		ParsePair second = new ParsePair();
		TriplePair pair = new TriplePair(new ParseContext(), first, second);
		assertSame(first, pair.getFirst());
		assertSame(second, pair.getSecond());
	}
}
