/*
 * Parses SQL text into a statement tree with StatementFactory under SqlDialect.INSTANCE and prints
 * it back through SqlGenerator, comparing the printed Presto SQL with expected strings. The tests
 * cover identifier quoting, LIMIT and OFFSET forms, translation of types and date functions, and
 * constant folding. They also cover binding INSERT rows on cloned trees and the codes and messages
 * of bad input. Each test goes through parse, presto or both.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

/** SQL text parsed to a tree and printed as Presto SQL through SqlDialect. */
class SqlCoreTest
{
	/**
	 * A new factory per call, so no parser state carries from one statement to the next.
	 */
	static ParsedStatement parse(String sql) throws Exception
	{
		return new StatementFactory(SqlDialect.INSTANCE).parse(sql);
	}

	static String presto(String sql) throws Exception
	{
		// Full round trip: parse, take the tree, print it in the dialect.
		return SqlGenerator.forDialect(SqlDialect.INSTANCE).generate(parse(sql).getTree());
	}

	@Test
	void selectPrintsAsPresto() throws Exception
	{
		// Identifiers gain double quotes, the doubled quote inside the string survives, and LIMIT
		// 5 OFFSET 10 is printed as OFFSET 10 LIMIT 5.
		assertEquals("SELECT \"a\", \"b\" AS \"x\" FROM \"t\" WHERE \"c\" = 'it''s' AND \"d\" > 2 ORDER BY \"a\" OFFSET 10 LIMIT 5",
			presto("SELECT a, b AS x FROM t WHERE c = 'it''s' AND d > 2 ORDER BY a LIMIT 5 OFFSET 10"));
		// DateTime becomes TIMESTAMP, keeping a given precision, LEFT OUTER JOIN prints as LEFT
		// JOIN, each part of cat.s.t is quoted, and NOT c LIKE 'x%' gains parentheses around the
		// LIKE.
		assertEquals("SELECT CAST(\"x\" AS TIMESTAMP), CAST(\"y\" AS TIMESTAMP(3)), CAST(\"z\" AS DECIMAL(10, 2)), TRIM(\"s\", 'a'),"
			+ " DATE '2020-01-02', TIME '10:00:00', TIMESTAMP '2020-01-02 10:00:00.123', NULL, count(*), count(DISTINCT \"k\")"
			+ " FROM \"cat\".\"s\".\"t\" AS \"u\" LEFT JOIN \"v\" ON \"u\".\"id\" = \"v\".\"id\", \"w\""
			+ " WHERE (\"a\" = 1 OR \"b\" = 2) AND NOT (\"c\" LIKE 'x%') AND \"d\" IN (1, 2) AND \"e\" NOT BETWEEN 1 AND 5"
			+ " AND \"f\" IS NOT NULL GROUP BY \"a\" HAVING count(*) > 1",
			presto("SELECT CAST(x AS DateTime), CAST(y AS datetime(3)), CAST(z AS DECIMAL(10,2)), TRIM(s, 'a'), DATE '2020-01-02',"
				+ " TIME '10:00:00', TIMESTAMP '2020-01-02 10:00:00.123', NULL, count(*), count(DISTINCT k)"
				+ " FROM cat.s.t AS u LEFT OUTER JOIN v ON u.id = v.id, w WHERE (a = 1 OR b = 2) AND NOT c LIKE 'x%'"
				+ " AND d IN (1, 2) AND e NOT BETWEEN 1 AND 5 AND f IS NOT NULL GROUP BY a HAVING count(*) > 1"));
		// set operations, subqueries, and a statement the tree does not model, sent as its text
		assertEquals("SELECT \"a\" FROM \"t\" UNION ALL SELECT \"b\" FROM \"u\" WHERE EXISTS (SELECT 1 FROM \"v\") ORDER BY 1 DESC",
			presto("SELECT a FROM t UNION ALL SELECT b FROM u WHERE EXISTS (SELECT 1 FROM v) ORDER BY 1 DESC"));
		// SHOW is not modelled as a tree: its type is OTHER and the printer returns its text
		// without the trailing semicolon.
		ParsedStatement show = parse("SHOW TABLES FROM s;");
		assertEquals(StatementType.OTHER, show.getType());
		assertEquals("SHOW TABLES FROM s", SqlGenerator.forDialect(SqlDialect.INSTANCE).generate(show.getTree()));
		// a format that closes with another character doubles the closing one
		TextFormatter brackets = TextFormatter.forDialect(SqlDialect.INSTANCE);
		brackets.setSyntax(new SyntaxOptions("[%s]", "@{0}", true, false, false, false, false, false));
		// With the format "[%s]" only the closing bracket inside the name is doubled, so a]b[c
		// becomes [a]]b[c].
		assertEquals("[a]]b[c]", brackets.quote("a]b[c"));
	}

	@Test
	void limitForms() throws Exception
	{
		// The comma form gives the offset first, so LIMIT 10, 20 skips 10 and takes 20; FETCH
		// FIRST n ROWS ONLY becomes LIMIT n, and a bare OFFSET n ROWS loses ROWS.
		String[][] cases = {
			{ "LIMIT 5 OFFSET 10", " OFFSET 10 LIMIT 5" }, { "LIMIT 10, 20", " OFFSET 10 LIMIT 20" },
			{ "OFFSET 3 ROWS FETCH FIRST 4 ROWS ONLY", " OFFSET 3 LIMIT 4" }, { "OFFSET 3 LIMIT 4", " OFFSET 3 LIMIT 4" },
			{ "OFFSET 3 ROWS", " OFFSET 3" }, { "LIMIT 7", " LIMIT 7" } };
		for (String[] c : cases)
			assertEquals("SELECT * FROM \"t\"" + c[1], presto("SELECT * FROM t " + c[0]), c[0]);
	}

	@Test
	void dateFunctionsTranslated() throws Exception
	{
		// DATETIMEFROMPARTS is rebuilt as text for PARSE_DATETIME, with the milliseconds
		// left-padded to three digits. DAYOFWEEK and EXTRACT(dow) become MOD(DAY_OF_WEEK(x), 7) +
		// 1, turning Sunday's 7 into 1 and Monday's 1 into 2. EOMONTH with a count adds the months
		// first, and GETDATE and SYSDATETIME both become CURRENT_TIMESTAMP. STRTODATE with
		// yyyy-MM-dd becomes TRY(DATE_PARSE) with '%Y-%m-%d'.
		assertEquals("SELECT PARSE_DATETIME(CONCAT(CAST(\"y\" AS VARCHAR), '-', CAST(\"m\" AS VARCHAR), '-', CAST(\"d\" AS VARCHAR), ' ',"
			+ " CAST(\"h\" AS VARCHAR), ':', CAST(\"mi\" AS VARCHAR), ':', CAST(\"s\" AS VARCHAR), '.', LPAD(CAST(\"ms\" AS VARCHAR), 3, '0')),"
			+ " 'yyyy-MM-dd HH:mm:ss.SSS'), DAY(\"x\"), DAY_OF_YEAR(\"x\"), CURRENT_TIMESTAMP, CURRENT_TIMESTAMP,"
			+ " (MOD(DAY_OF_WEEK(\"x\"), 7) + 1) AS \"dw\", LAST_DAY_OF_MONTH(\"x\"), LAST_DAY_OF_MONTH(DATE_ADD('month', 2, \"x\")),"
			+ " YEAR(\"x\"), (MOD(DAY_OF_WEEK(\"x\"), 7) + 1), EXTRACT(week FROM \"x\"),"
			+ " TRY(DATE_PARSE(CAST(\"s\" AS VARCHAR), '%Y-%m-%d')) AS \"d2\" FROM \"t\" WHERE DAY(\"x\") = 1",
			presto("SELECT DATETIMEFROMPARTS(y, m, d, h, mi, s, ms), DAYOFMONTH(x), DAYOFYEAR(x), GETDATE(), SYSDATETIME(),"
				+ " DAYOFWEEK(x) AS dw, EOMONTH(x), EOMONTH(x, 2), EXTRACT(year FROM x), EXTRACT(dow FROM x), EXTRACT(week FROM x),"
				+ " STRTODATE(s, 'yyyy-MM-dd') d2 FROM t WHERE DAYOFMONTH(x) = 1"));
	}

	@Test
	void strToDateErrors() throws Exception
	{
		// A pattern with no translation, a non-literal format and a missing format all fail; the
		// expected code is "sql:" followed by 0x60004 in decimal digits, since string
		// concatenation prints an int that way.
		for (String bad : new String[] { "STRTODATE(s, 'dd.MM.yyyy')", "STRTODATE(s, f)", "STRTODATE(s)" })
		{
			ParseFailureException e = assertThrows(ParseFailureException.class, () -> presto("SELECT " + bad + " FROM t"));
			assertEquals("sql:" + 0x60004, e.getCode(), bad);
		}
	}

	@Test
	void constantArithmeticFolds() throws Exception
	{
		// Constant expressions evaluate without a server: 1 + 2 * 3 gives 7.0 as numbers come back
		// as doubles, and '1' + '2' concatenates to 12. 6 & 3 is binary 110 AND 011 = 010, so 2.0,
		// 7 % 4 is 3.0, and NULL + 1 stays null.
		NodeList<Expression> items = parse("SELECT 1 + 2 * 3, 'a' || 'b', '1' + '2', 6 & 3, 7 % 4, NULL + 1, 1 / 0, 1 % 0 FROM t")
			.getSelect().getSelectItems();
		String[] expected = { "7.0", "ab", "12", "2.0", "3.0", null };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], items.get(i).evaluate().asString(null));
		// Division and modulo by zero parse without error and fail only when evaluated, both with
		// the same message.
		for (int i = 6; i < 8; i++)
		{
			Expression zero = items.get(i);
			assertEquals("Divide by zero.", assertThrows(RuntimeException.class, zero::evaluate).getMessage());
		}
	}

	@Test
	void insertBatchRows() throws Exception
	{
		// The ? is a parameter, @name is a literal named name, and the constant 3 is not a
		// parameter.
		ParsedStatement stmt = parse("INSERT INTO s.t (a, b, c) VALUES (?, @name, 3)");
		assertEquals(StatementType.INSERT, stmt.getType());
		Operand[] row = stmt.asInsert().getValueRows().get(0);
		assertTrue(((Literal) row[0]).isParameter());
		assertEquals("name", ((Literal) row[1]).getName());
		assertFalse(((Literal) row[2]).isParameter());
		// bind two rows as the batch path does, then print one multi-row INSERT from a clone
		NodeList<Operand[]> rows = new NodeList<Operand[]>();
		// LiteralValue takes a value and a java.sql.Types code (4 INTEGER, 12 VARCHAR, 93
		// TIMESTAMP); each row reuses the parsed literal 3 for column c.
		rows.add(new Operand[] { new Literal("1", new LiteralValue(Integer.valueOf(1), 4, 0)),
			new Literal("name", new LiteralValue("x'y", 12, 0)), row[2] });
		rows.add(new Operand[] { new Literal("1", new LiteralValue(null, 4, 0)),
			new Literal("name", new LiteralValue(Timestamp.valueOf("2020-01-02 03:04:05.007"), 93, 0)), row[2] });
		// All edits go to the clone: afterwards the original still has one row and three columns,
		// so the clone does not share those lists.
		InsertStatement insert = ((ParsedStatement) stmt.clone()).asInsert();
		insert.setValueRows(rows);
		SqlGenerator sg = SqlGenerator.forDialect(SqlDialect.INSTANCE);
		sg.setStatement(insert);
		// A null INTEGER prints as NULL, x'y gets its quote doubled, and the Timestamp prints as a
		// TIMESTAMP literal with milliseconds.
		assertEquals("INSERT INTO \"s\".\"t\" (\"a\", \"b\", \"c\") VALUES (1, 'x''y', 3), (NULL, TIMESTAMP '2020-01-02 03:04:05.007', 3)", sg.build());
		assertEquals(1, stmt.asInsert().getValueRows().size());
		insert.getColumns().add(new ColumnReference("d"));
		assertEquals(3, stmt.asInsert().getColumns().size());
		DmlStatement update = (DmlStatement) parse("UPDATE t SET a = 1").getTree();
		((DmlStatement) update.clone()).getAssignments().clear();
		// Clearing the assignments of an UPDATE clone likewise leaves the original's single
		// assignment.
		assertEquals(1, update.getAssignments().size());
		// The ? placeholder prints as @1, with positional parameters numbered from 1.
		assertEquals("UPDATE \"t\" SET \"a\" = @1, \"b\" = 'x' WHERE \"c\" = 2", presto("UPDATE t SET a = ?, b = 'x' WHERE c = 2"));
		assertEquals(StatementType.DELETE, parse("DELETE FROM t WHERE a IN (SELECT b FROM u)").getType());
	}

	@Test
	void badSqlNamesTheToken() throws Exception
	{
		// Each message quotes the token where parsing stopped or names an unterminated string;
		// FETCH FIRST 2 ROWS without ONLY runs into the end of the statement. These syntax errors
		// carry the bare code "sql".
		String[][] cases = { { "SELECT a FROM WHERE b = 1", "'WHERE'" }, { "SELECT a FROM t WHERE b = 'open", "Unterminated" },
			{ "SELECT a FROM t x y", "'y'" }, { "SELECT * FROM t OFFSET 1 ROWS FETCH FIRST 2 ROWS", "'end of statement'" } };
		for (String[] c : cases)
		{
			ParseFailureException e = assertThrows(ParseFailureException.class, () -> parse(c[0]));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
			assertEquals("sql", e.getCode());
		}
	}
}
