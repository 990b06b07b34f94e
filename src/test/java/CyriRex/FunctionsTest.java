/*
 * Tests SQL functions along the path the engine uses: text is parsed into an operand by
 * NameResolver, converted to an EvalNode by FunctionBuilder, and evaluated on a DataRow bound to
 * an EvalContext. The context holds the connection properties, the case-sensitivity flag and a
 * logger factory whose logger appends each message to this test's log list. This lets tests assert
 * on what a function logs. check compares each result through text(), which prefixes the Java
 * class name, so a wrong numeric type fails just as a wrong value does.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** SQL expressions parsed by the SQL core, built by FunctionBuilder and evaluated by the engine's functions. */
class FunctionsTest
{
	/**
	 * One list per test instance, since JUnit makes a new instance for each test. So jsonExtract
	 * starts with it empty.
	 */
	final List<String> log = new ArrayList<String>();

	EvalContext context(boolean caseSensitive, String... props)
	{
		// props alternates property name and value. The logger stores "level code message" with
		// the message already formatted.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < props.length; i += 2)
			map.put(props[i], props[i + 1]);
		return new EvalContext(new ConnectionProperties(map), caseSensitive,
			() -> (level, code, fmt, args) -> log.add(level + " " + code + " " + MessageUtil.format(fmt, args)));
	}

	static EvalNode build(String expr) throws Exception
	{
		return new FunctionBuilder().convertOperand(NameResolver.parseOperand(new TokenStream(expr), null));
	}

	Object eval(EvalContext ctx, String expr) throws Exception
	{
		return build(expr).evaluate(new DataRow(ctx)).getValue();
	}

	Object eval(String expr) throws Exception
	{
		return eval(context(false), expr);
	}

	/** Dates and times as text, with milliseconds, or with nanoseconds where below a millisecond. */
	static String text(Object v)
	{
		// Kind 2 is formatted as a time, kind 1 as a date, anything else as a timestamp. The nanos
		// are appended as a plain integer, so 250 ms shows as .250000000 and zero as .0.
		if (v instanceof DateTimeValue)
		{
			DateTimeValue d = (DateTimeValue) v;
			return d.format(d.getKind() == 2 ? "HH:mm:ss" : d.getKind() == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss") + "." + d.getNanos();
		}
		if (v instanceof byte[])
			return Arrays.toString((byte[]) v);
		// The class name comes before the value, for example "Integer 6" against "Long 6".
		return v == null ? null : v.getClass().getSimpleName() + " " + v;
	}

	void check(String[][] cases) throws Exception
	{
		for (String[] c : cases)
			assertEquals(c[1], text(eval(c[0])), c[0]);
	}

	void fails(String expr, Class<? extends Exception> type, String message)
	{
		Exception e = assertThrows(type, () -> eval(expr), expr);
		// With a null message only the exception type is checked.
		if (message != null)
			assertEquals(message, e.getMessage(), expr);
	}

	@Test
	void castToEachType() throws Exception
	{
		// Numeric text cast to an integer type drops the fraction toward zero: 42.9 gives 42 and
		// -12.7 gives -12. DECIMAL(5,2) rounds 3.14159 to 3.14. TIME(2) and TIMESTAMP(n) cut the
		// fraction to n digits, so .987 at n = 1 becomes .900. A time alone cast to TIMESTAMP gets
		// a fixed date. 32 hex digits become a hyphenated 8-4-4-4-12 UUID. BINARY(2) keeps the
		// first two bytes, 97 and 98.
		check(new String[][] {
			{ "CAST('abcdef' AS VARCHAR(3))", "String abc" },
			{ "CAST(DATE '2024-03-15' AS VARCHAR)", "String 2024-03-15" },
			{ "CAST('42.9' AS INT)", "Integer 42" }, { "CAST('-123' AS SMALLINT)", "Short -123" },
			{ "CAST('12.7' AS BIGINT)", "Long 12" }, { "CAST('-12.7' AS BIGINT)", "Long -12" }, { "CAST(TRUE AS BIGINT)", "Long 1" },
			{ "CAST('1.5' AS REAL)", "Float 1.5" }, { "CAST('2.25' AS DOUBLE)", "Double 2.25" }, { "CAST('-inf' AS DOUBLE)", "Double -Infinity" },
			{ "CAST('3.14159' AS DECIMAL(5,2))", "BigDecimal 3.14" },
			{ "CAST('true' AS BOOLEAN)", "Boolean true" }, { "CAST('2.5' AS BOOLEAN)", "Boolean true" },
			{ "CAST('2024-03-15 10:20:30' AS DATE)", "2024-03-15.0" },
			{ "CAST('10:20:30.123' AS TIME)", "10:20:30.123000000" }, { "CAST('10:20:30.123456' AS TIME(2))", "10:20:30.120000000" },
			{ "CAST('2024-03-15 10:20:30.987' AS TIMESTAMP)", "2024-03-15 10:20:30.987000000" },
			{ "CAST('2024-03-15 10:20:30.987' AS TIMESTAMP(1))", "2024-03-15 10:20:30.900000000" },
			{ "CAST('2024-03-15 10:20:30.987654' AS TIMESTAMP(5))", "2024-03-15 10:20:30.987650000" },
			{ "CAST('10:20:30' AS TIMESTAMP)", "1900-01-01 10:20:30.0" },
			{ "CAST('0123456789abcdef0123456789abcdef' AS UUID)", "String 01234567-89ab-cdef-0123-456789abcdef" },
			{ "CAST('abcdef' AS BINARY(2))", "[97, 98]" },
			{ "CAST(NULL AS INT)", null } });
		// UseRSBTime gives TIME as a TimeValue
		assertEquals("10:20:30.12", eval(context(false, "UseRSBTime", "true"), "CAST('10:20:30.123456' AS TIME(2))").toString());
		// the target type of a parsed CAST: {sqlType, precision, scale}
		assertArrayEquals(new int[] { 3, 10, 2 }, CastFunction.parseCastArgs((FunctionCall) NameResolver.parseOperand(
			new TokenStream("CAST(x AS DECIMAL(10, 2))"), null)));
	}

	@Test
	void castErrors() throws Exception
	{
		fails("CAST('x' AS FOO)", ParseFailureException.class, "Unknown datatype: foo.");
		fails("CAST('x' AS LONGVARBINARY)", ParseFailureException.class, "longvarbinary is not supported as a target type for CAST.");
		fails("CAST('1.5' AS DECIMAL(2,3))", ParseFailureException.class, "The scale should be less than or equal to the precision.");
		// 123.5 needs three integer digits, but DECIMAL(2,1) allows one. 12.5 needs two, but
		// DECIMAL(3,2) allows one, and that error names the scale instead.
		fails("CAST('123.5' AS DECIMAL(2,1))", ParseFailureException.class, "The precision '2' specified in the CAST function is invalid.");
		fails("CAST('12.5' AS DECIMAL(3,2))", ParseFailureException.class, "The scale '2' specified in the CAST function is invalid.");
		// rounding may add a digit the precision has no room for
		fails("CAST('99.96' AS DECIMAL(3,1))", ParseFailureException.class, "The precision '3' specified in the CAST function is invalid.");
		fails("CAST('abc' AS INT)", ParseFailureException.class, "The value 'abc' can't be cast to INTEGER.");
		fails("CAST('NaN' AS INT)", ParseFailureException.class, "The value 'NaN' can't be cast to INTEGER.");
		fails("CAST('NaN' AS SMALLINT)", ParseFailureException.class, "The value 'NaN' can't be cast to SHORT");
		fails("CAST('99999999999999999999' AS BIGINT)", ParseFailureException.class,
			"The value '99999999999999999999' can't be cast to LONG.");
	}

	@Test
	void dateTruncAndMonth() throws Exception
	{
		String t = "'2024-05-17 13:45:12.250'";
		// CC gives the first day of the century counted from year 1, so the year 2000 still
		// belongs to the century starting in 1901. Q gives the first day of the quarter. DAY goes
		// back to the start of the week, a Sunday, five days earlier here. With no part, the date
		// is kept and the time cleared. A NULL input or a NULL part gives NULL.
		check(new String[][] {
			{ "DATE_TRUNC(" + t + ", 'CC')", "2001-01-01 00:00:00.0" }, { "DATE_TRUNC('2000-05-17', 'SCC')", "1901-01-01 00:00:00.0" },
			{ "DATE_TRUNC(" + t + ", 'YYYY')", "2024-01-01 00:00:00.0" }, { "DATE_TRUNC(" + t + ", 'Q')", "2024-04-01 00:00:00.0" },
			{ "DATE_TRUNC(" + t + ", 'month')", "2024-05-01 00:00:00.0" },
			// WW/W: the last day on the weekday of the year's/month's first day, never after the input
			{ "DATE_TRUNC('2024-01-07', 'WW')", "2024-01-01 00:00:00.0" },
			{ "DATE_TRUNC('2024-05-14', 'W')", "2024-05-08 00:00:00.0" },
			{ "DATE_TRUNC(" + t + ")", "2024-05-17 00:00:00.0" }, { "DATE_TRUNC(" + t + ", 'dd')", "2024-05-17 00:00:00.0" },
			{ "DATE_TRUNC(" + t + ", 'DAY')", "2024-05-12 00:00:00.0" }, { "DATE_TRUNC(" + t + ", 'HH24')", "2024-05-17 13:00:00.0" },
			{ "DATE_TRUNC(" + t + ", 'MI')", "2024-05-17 13:45:00.0" }, { "DATE_TRUNC(TIMESTAMP " + t + ", NULL)", null },
			{ "DATE_TRUNC(NULL, 'MI')", null },
			{ "MONTH('2024-03-15')", "Integer 3" }, { "MONTH(DATE '2024-11-02')", "Integer 11" }, { "MONTH(NULL)", null } });
		fails("DATE_TRUNC('2024-05-17', 'XX')", ParseFailureException.class, "Invalid date-part string.");
		fails("MONTH('garbage')", ParseFailureException.class, "Error parsing date value [garbage].");
	}

	@Test
	void stringFunctions() throws Exception
	{
		// INDEXOF is zero-based and ignores case on a case-insensitive connection. A start of 5
		// skips the first 'o' and finds the one at 7. A start past the end gives -1. OCTET_LENGTH
		// counts bytes, so é counts as two bytes and the number 12345 counts as its five
		// characters. ISNUMERIC accepts one sign and one dot followed by digits, and gives 0 for a
		// bare sign or an empty string.
		check(new String[][] {
			{ "INDEXOF('Hello World', 'WORLD')", "Integer 6" }, { "INDEXOF('Hello World', 'o', 5)", "Integer 7" },
			{ "INDEXOF('Hello', 'x')", "Integer -1" },
			{ "INDEXOF('Hello', 'l', 9)", "Integer -1" }, { "INDEXOF(NULL, 'l')", null },
			{ "SPACE(3)", "String    " }, { "SPACE(NULL)", null },
			{ "OCTET_LENGTH('h\u00e9llo')", "Integer 6" }, { "OCTET_LENGTH(12345)", "Integer 5" }, { "OCTET_LENGTH(CAST('abc' AS VARBINARY))", "Integer 3" }, { "OCTET_LENGTH(NULL)", null },
			{ "ISNUMERIC('-12.5')", "Integer 1" }, { "ISNUMERIC('0')", "Integer 1" },
			{ "ISNUMERIC('12a')", "Integer 0" }, { "ISNUMERIC('1.2.3')", "Integer 0" }, { "ISNUMERIC('-')", "Integer 0" },
			{ "ISNUMERIC('')", "Integer 0" } });
		// a case-sensitive connection
		assertEquals(-1, eval(context(true), "INDEXOF('Hello World', 'WORLD')"));
		assertEquals(6, eval(context(true), "INDEXOF('Hello World', 'World')"));
	}

	@Test
	void modOverEachNumberType() throws Exception
	{
		// The result type follows the first argument: INT gives Integer, BIGINT gives Long, and
		// the literal 7.5 stays BigDecimal. 7.5 mod 2 is 1.5 in each floating type.
		check(new String[][] {
			{ "MOD(17, 5)", "Integer 2" }, { "MOD(CAST(17 AS BIGINT), 5)", "Long 2" },
			{ "MOD(CAST(7.5 AS DOUBLE), 2)", "Double 1.5" }, { "MOD(CAST(7.5 AS REAL), 2)", "Float 1.5" },
			{ "MOD(7.5, 2)", "BigDecimal 1.5" }, { "MOD(NULL, 2)", null } });
		// An integer MOD by zero raises the JDK's integer-division error and does not return NULL.
		fails("MOD(5, 0)", ArithmeticException.class, "/ by zero");
	}

	@Test
	void jsonExtract() throws Exception
	{
		String doc = "'{\"a\": {\"b\": [1, 2, 3]}, \"n\": \"x\"}'";
		// Paths take dotted keys and zero-based indexes. An object result comes back as compact
		// JSON text, which a nested call parses again.
		check(new String[][] {
			{ "JSON_EXTRACT(" + doc + ", '$.a.b[1]')", "Integer 2" }, { "json_extract(" + doc + ", '$.n')", "String x" },
			{ "JSON_EXTRACT(" + doc + ", '$.a')", "String {\"b\":[1,2,3]}" },
			{ "JSON_EXTRACT(JSON_EXTRACT(" + doc + ", '$.a'), '$.b[2]')", "Integer 3" }, { "JSON_EXTRACT(NULL, '$.a')", null } });
		assertTrue(log.isEmpty());
		// Malformed JSON gives NULL, not an exception, and logs exactly one message at level 3
		// with the code FUNCTION_FAILED.
		assertNull(eval("JSON_EXTRACT('{\"a\": ', '$.a')"));
		assertEquals(1, log.size());
		assertTrue(log.get(0).startsWith("3 FUNCTION_FAILED JSON_EXTRACT: "), log.get(0));
		// no session: no log, still NULL
		assertNull(eval(new EvalContext(new ConnectionProperties(new HashMap<String, String>()), false, null), "JSON_EXTRACT('[1]', '$.a')"));
	}

	@Test
	void unknownFunctionAndColumnOperand() throws Exception
	{
		// a name FunctionBuilder does not know evaluates to the text "Dummy"
		assertEquals("Dummy", eval("FOO(1, 'a')"));
		// a column converts to no node: the function gets NULL for it
		assertNull(build("t.col"));
		// SPACE therefore receives NULL and returns NULL.
		assertNull(eval("SPACE(col)"));
	}

	@Test
	void argumentCountsChecked() throws Exception
	{
		// The message gives the minimum and maximum argument count, both 1 for SPACE.
		fails("SPACE(1, 2)", ParseFailureException.class, "The function SPACE takes 1 to 1 arguments, not 2.");
		fails("DATE_TRUNC()", ParseFailureException.class, null);
		fails("ISNUMERIC()", ParseFailureException.class, null);
		// CAST with only the value: NULL
		assertNull(new CastFunction().evaluate(context(false), new Object[] { "1" }));
	}
}
