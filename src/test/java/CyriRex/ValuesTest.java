/*
 * Checks DateTimeValue parsing, formatting, zones and arithmetic, then DefaultValueConverter. The
 * converter turns raw text into Java objects chosen by java.sql.Types code and formats values back
 * to text, following server or client connection properties. Last come the NumberUtils,
 * ValueParser and LogMessage helpers. props builds those properties from alternating keys and
 * values, and millis gives expected epoch milliseconds from ISO instants.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**	Date/time values, value conversion, number helpers and engine log texts. */
class ValuesTest
{
	/**
	 * An odd argument count ends in ArrayIndexOutOfBoundsException on the last key.
	 */
	private static ConnectionProperties props(String... pairs)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return new ConnectionProperties(map);
	}

	private static long millis(String instant)
	{
		return Instant.parse(instant).toEpochMilli();
	}

	// Job 1: parse date/time text in its many forms

	@Test
	void parsesIsoPatternEpochAndODataText() throws Exception
	{
		// The +02:00 offset is folded into UTC, 10:11 becoming 08:11Z, and all seven fractional
		// digits survive.
		DateTimeValue iso = DateTimeValue.parse("2023-06-05T10:11:12.1234567+02:00", true);
		assertEquals("2023-06-05T08:11:12.1234567Z", iso.format("yyyy-MM-dd'T'HH:mm:ss.fffffffZ"));

		// With dd/MM the text 05/06 reads as 5 June.
		DateTimeValue custom = DateTimeValue.parseWithPattern("05/06/2023 10:11", "dd/MM/yyyy HH:mm");
		assertEquals(2023, custom.getYear());
		assertEquals(6, custom.getMonth());
		assertEquals(5, custom.getDayOfMonth());
		assertEquals(10, custom.getHour());
		// LenientDateParser yields ticks, and a DateTimeValue built from them formats back to the
		// same wall time.
		assertEquals("2023-06-05 10:11:12", new DateTimeValue(LenientDateParser.parse("2023-06-05T10:11:12").getTicks()).format("yyyy-MM-dd HH:mm:ss"));

		// an epoch token anywhere in a pattern list
		assertEquals(1700000000000L, DateTimeValue.parseWithPattern("1700000000", "UNIX;yyyy-MM-dd").toUnixMillis());
		// The UNIX entry read 1700000000 as seconds, hence 1700000000000 ms; with TICKS the number
		// round-trips through toTicks unchanged.
		DateTimeValue ticks = DateTimeValue.parseAnyOf("638367264000000000", new String[] { "TICKS" }, false, true, true, Locale.US, true, true);
		assertEquals("2023-11-28 00:00:00", ticks.format("yyyy-MM-dd HH:mm:ss"));
		assertEquals(638367264000000000L, ticks.toTicks());

		// OData: the offset's minutes count too
		assertEquals("2023-11-14 22:13:20", DateTimeValue.parseODataDate("/Date(1700000000000)/", false).format("yyyy-MM-dd HH:mm:ss", true));
		// The +0530 offset adds five and a half hours, so 22:13:20 becomes 03:43:20 on the next
		// day.
		assertEquals("2023-11-15 03:43:20", DateTimeValue.parseODataDate("/Date(1700000000000+0530)/", false).format("yyyy-MM-dd HH:mm:ss", true));
	}

	@Test
	void laterPatternMatchIsKept() throws Exception
	{
		// A month-first parse comes first, yet the pattern list still yields the dd/MM reading of
		// 06/05: day 6, month 5.
		DateTimeValue.parseWithPattern("12/25/2023", "MM/dd/yyyy");
		DateTimeValue value = DateTimeValue.parseWithPattern("06/05/2023", "dd/MM/yyyy HH;dd/MM/yyyy");
		assertEquals(5, value.getMonth());
		assertEquals(6, value.getDayOfMonth());

		// a match of the locale's short format is the answer
		DateTimeValue german = DateTimeValue.parseAny("01.02.23", false, Locale.GERMANY);
		assertEquals(2023, german.getYear());
		assertEquals(2, german.getMonth());
	}

	@Test
	void badDateTextIsRejected() throws Exception
	{
		// DateFormatException is a subtype of ParseFailureException, and the message quotes the
		// input in brackets.
		ParseFailureException ex = assertThrows(ParseFailureException.class, () -> DateTimeValue.parse("not a date", false));
		assertTrue(ex instanceof DateFormatException);
		assertEquals("Error parsing Date value [not a date].", ex.getMessage());
		// Month 13, an unknown zone name and free text without a four-digit year are all rejected.
		assertThrows(DateFormatException.class, () -> DateTimeValue.parseWithPattern("2023-13-45", "yyyy-MM-dd"));
		assertThrows(DateFormatException.class, () -> DateTimeValue.resolveTimeZone("Mars/Olympus"));
		// free-form text without a four-digit year
		assertThrows(DateFormatException.class, () -> LenientDateParser.parse("June 5 10:11"));

		DefaultValueConverter converter = DefaultValueConverter.fromServerProperties(props());
		// The converter's message spells date in lower case; a bad time fails too, while
		// replaceinvaliddateswithnull turns a bad timestamp into null.
		ParseFailureException conv = assertThrows(ParseFailureException.class, () -> converter.convert("not a date", 91, 0));
		assertEquals("Error parsing date value [not a date].", conv.getMessage());
		assertThrows(ParseFailureException.class, () -> converter.convert("zz", 92, 0));
		assertNull(DefaultValueConverter.fromServerProperties(props("replaceinvaliddateswithnull", "true")).convert("not a date", 93, 0));
	}

	// Job 2: format, zones, arithmetic and comparison

	@Test
	void formatsInUtcAndNamedZones() throws Exception
	{
		DateTimeValue value = DateTimeValue.parse("2023-06-05T10:11:12Z", true);
		// 10:11Z at +09:00 is 19:11, the zone given by a non-IANA name, and in New York in June
		// (-04:00) it is 06:11; "u" prints a form ending in Z, and UNIX the seconds since the
		// epoch.
		assertEquals("2023-06-05 19:11 +09:00", value.formatZoned("yyyy-MM-dd HH:mm zzz", true, true, Locale.US, "Tokyo Standard Time"));
		assertEquals("2023-06-05 06:11 -04:00", value.formatZoned("yyyy-MM-dd HH:mm zzz", false, true, Locale.US, "America/New_York"));
		assertEquals("2023-06-05 10:11:12Z", value.format("u"));
		assertEquals("1685959872", value.format("UNIX"));
		// utc resolves to the GMT zone, and the Tokyo name maps to the IANA id Asia/Tokyo.
		assertEquals("GMT", DateTimeValue.resolveTimeZone("utc").getID());
		assertEquals("Asia/Tokyo", DateTimeValue.resolveIanaZone("Tokyo Standard Time"));

		DateTimeValue local = new DateTimeValue(2024, 3, 1, 12, 0, 0);
		// Formatting with U in between must leave F's output unchanged, so no format leaves state
		// behind for the next.
		String before = local.format("F");
		local.format("U");
		assertEquals(before, local.format("F"));
		// the standard formats from several threads at once
		List<Callable<Boolean>> jobs = new ArrayList<Callable<Boolean>>();
		// Eight threads each format their own value 2000 times with G, and every result must equal
		// the single-threaded one.
		for (int d = 1; d <= 8; d++)
		{
			DateTimeValue v = new DateTimeValue(2020 + d, d, d, d, d, d);
			String want = v.format("G");
			jobs.add(() -> IntStream.range(0, 2000).allMatch(i -> v.format("G").equals(want)));
		}
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (Future<Boolean> f : pool.invokeAll(jobs))
			assertTrue(f.get());
		pool.shutdown();
		// The epoch converts to 0 ms and back.
		assertEquals(0L, DateTimeValue.fromUnixMillis(0, false).toUnixMillis());
	}

	@Test
	void dateArithmeticAndComparison() throws Exception
	{
		DateTimeValue value = new DateTimeValue(2024, 2, 28, 12, 0, 0);
		// 2024 is a leap year, so 28 February plus two days is 1 March; from 1 January that is 31
		// + 29 = 60 days, the value unit 0 returns.
		value.addDays(2);
		assertEquals("2024-03-01 12:00", value.format("yyyy-MM-dd HH:mm"));
		DateTimeValue newYear = new DateTimeValue(2024, 1, 1);
		assertEquals(60, value.dateDiff(newYear, 0));
		assertEquals(2, value.dateDiff(newYear, 6));
		assertTrue(newYear.compareTo(value) < 0);
		// 1900 is divisible by 100 but not by 400, so it is not a leap year.
		assertTrue(DateTimeValue.isLeapYear(2024));
		assertFalse(DateTimeValue.isLeapYear(1900));

		// One month back from 1 March is 1 February. Then 3,000,000,000 ms, more than an int
		// holds, is 34 days 17 h 20 min: 1 February 12:00 minus 34 days is 29 December, and minus
		// 17:20 gives 28 December 18:40, in ISO week 52.
		value.addMonths(-1);
		assertEquals(2, value.getMonth());
		value.addMillisLong(-3000000000L);
		assertEquals("2023-12-28 18:40", value.format("yyyy-MM-dd HH:mm"));
		assertEquals(52, value.getIsoWeek());
		// Unit 9 is rejected.
		assertThrows(DateFormatException.class, () -> value.dateDiff(newYear, 9));

		// in a zone with an offset and DST: the UTC and local forms of one instant, and calendar days
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, hence the restore in finally; Berlin is an hour ahead of
		// UTC at the epoch and switches to summer time on 31 March 2024.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try
		{
			// The two readings of epoch 0 differ by 0 under unit 2.
			assertEquals(0, DateTimeValue.fromUnixMillis(0, false).dateDiff(DateTimeValue.fromUnixMillis(0, true), 2));
			// The "file" form of the epoch is this fixed number despite the Berlin offset.
			assertEquals("116444736000000000", DateTimeValue.fromUnixMillis(0, false).format("file"));
			// March 2024 still counts 31 calendar days although 31 March lasts 23 hours in Berlin.
			assertEquals(31, new DateTimeValue(2024, 4, 1).dateDiff(new DateTimeValue(2024, 3, 1), 0));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	// Job 3: raw values to JDBC types and back to text

	@Test
	void convertsRawValuesToJdbcTypes() throws Exception
	{
		ValueConverter converter = DefaultValueConverter.fromServerProperties(props());
		// Codes follow java.sql.Types: 4 INTEGER gives an Integer, -6 TINYINT a byte, -5 BIGINT a
		// long, and 3 DECIMAL rounds 123.456 to scale 2. 8 DOUBLE gives a double, 16 BOOLEAN
		// accepts yes, and code 3 turns true into 1.
		assertEquals(42, converter.convert("42", 4, 0));
		assertEquals((byte) -7, converter.convert("-7", -6, 0));
		assertEquals(9000000000L, converter.convert("9000000000", -5, 0));
		assertEquals(new BigDecimal("123.46"), converter.convert("123.456", 3, 2));
		assertEquals(1.5, converter.convert("1.5", 8, 0));
		assertEquals(Boolean.TRUE, converter.convert("yes", 16, 0));
		assertEquals(BigDecimal.ONE, converter.convert("true", 3, 0));
		// 12 VARCHAR keeps the text, -2 BINARY decodes Base64 (aGVsbG8= is hello), code 66647
		// yields a UUID and 132183 a LocalDateTime.
		assertEquals("abc", converter.convert("abc", 12, 0));
		assertArrayEquals("hello".getBytes(), (byte[]) converter.convert("aGVsbG8=", -2, 0));
		assertEquals(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), converter.convert("550e8400-e29b-41d4-a716-446655440000", 66647, 0));
		assertEquals(LocalDateTime.of(2023, 6, 5, 10, 11, 12), converter.convert("2023-06-05T10:11:12", 132183, 0));

		// 91 DATE gives a DateTimeValue of kind 1 that formats back as yyyy-MM-dd; 92 TIME below
		// gives kind 2.
		DateTimeValue date = (DateTimeValue) converter.convert("2023-06-05", 91, 0);
		assertEquals(1, date.getKind());
		assertEquals("2023-06-05", converter.formatValue(date));

		// the server reports GMT times by default
		DateTimeValue timestamp = (DateTimeValue) converter.convert("2023-06-05T10:11:12.123", 93, 0);
		assertEquals(millis("2023-06-05T10:11:12.123Z"), timestamp.toUnixMillis());

		DateTimeValue time = (DateTimeValue) converter.convert("10:11:12", 92, 0);
		assertEquals(2, time.getKind());
		assertEquals(10, time.getHour());
		assertEquals(12, time.getSecond());

		// formatValue keeps a BigDecimal's scale, prints bytes as Base64 ({1, 2} is AQI=) and
		// gives a LocalDateTime three millisecond digits.
		assertEquals("2.50", converter.formatValue(new BigDecimal("2.50")));
		assertEquals("1.5", converter.formatValue(1.5));
		assertEquals("AQI=", converter.formatValue(new byte[] { 1, 2 }));
		assertEquals("2023-06-05T10:11:12.000", converter.formatValue(LocalDateTime.of(2023, 6, 5, 10, 11, 12)));
	}

	@Test
	void badNumberForNumericTypeIsRejected() throws Exception
	{
		DefaultValueConverter converter = DefaultValueConverter.fromServerProperties(props());
		// Each text breaks its type: no number, a fraction for INTEGER, 300 above a byte's 127,
		// 2^63 one past Long.MAX_VALUE, trailing junk for DECIMAL and no number for DOUBLE.
		String[][] cases = { { "abc", "4" }, { "1.5", "4" }, { "300", "-6" }, { "9223372036854775808", "-5" }, { "1x", "3" }, { "x", "8" } };
		for (String[] c : cases)
			assertThrows(ParseFailureException.class, () -> converter.convert(c[0], Integer.parseInt(c[1]), 0), c[0]);
		// ReplaceInvalidValuesWithNull turns the failure into null.
		assertNull(DefaultValueConverter.fromServerProperties(props("ReplaceInvalidValuesWithNull", "true")).convert("abc", 4, 0));
	}

	@Test
	void converterHonoursConnectionSettings() throws Exception
	{
		// HalfUp rounds 2.345 up to 2.35 at scale 2; the default gives 2.34, and a clone keeps the
		// HalfUp setting.
		DefaultValueConverter server = DefaultValueConverter.fromServerProperties(props("DecimalRoundingMode", "HalfUp", "defaulttimestampscale", "0", "PreferredDateFormats", "yyyy/dd/MM"));
		assertEquals(new BigDecimal("2.35"), server.convert("2.345", 3, 2));
		assertEquals(new BigDecimal("2.34"), DefaultValueConverter.fromServerProperties(props()).convert("2.345", 3, 2));
		assertEquals(new BigDecimal("2.35"), ((DefaultValueConverter) server.clone()).convert("2.345", 3, 2));

		// Timestamp scale 0 drops the fraction, and the preferred yyyy/dd/MM format reads
		// 2023/05/06 as 5 June.
		DateTimeValue stamp = (DateTimeValue) server.convert("2023-06-05T10:11:12.1234567", 93, 0);
		assertEquals(0, stamp.getFullNanos());
		DateTimeValue preferred = (DateTimeValue) server.convert("2023/05/06", 91, 0);
		assertEquals(6, preferred.getMonth());

		// Client properties steer formatting: BooleanAsBit prints true as 1 and dates use
		// dd/MM/yyyy, while the server converter prints true.
		DefaultValueConverter client = DefaultValueConverter.fromClientProperties(props("BooleanAsBit", "true", "DateStringFormat", "dd/MM/yyyy"));
		assertEquals("1", client.formatValue(Boolean.TRUE));
		assertEquals("05/06/2023", client.formatValue(DefaultValueConverter.ofDate(2023, 6, 5)));
		assertEquals("true", server.formatValue(Boolean.TRUE));
	}

	@Test
	void timeTextWithMeridiemAndOffset() throws Exception
	{
		DefaultValueConverter converter = DefaultValueConverter.fromServerProperties(props());
		// 12 pm stays 12, 12 am becomes 0 and 3 pm becomes 15.
		assertEquals(12, ((DateTimeValue) converter.convert("12:30 pm", 92, 0)).getHour());
		assertEquals(0, ((DateTimeValue) converter.convert("12:30 am", 92, 0)).getHour());
		assertEquals(15, ((DateTimeValue) converter.convert("3:00 pm", 92, 0)).getHour());
		// A bare +5 is an hour offset: 10:00 at +5 is 05:00 UTC, and at +05:30 it is 04:30 UTC,
		// both on 1 January 1970.
		assertEquals(millis("1970-01-01T05:00:00Z"), ((DateTimeValue) converter.convert("10:00 +5", 92, 0)).toUnixMillis());
		assertEquals(millis("1970-01-01T04:30:00Z"), ((DateTimeValue) converter.convert("10:00:00 +05:30", 92, 0)).toUnixMillis());

		// a java.sql.Time keeps its wall-clock time; a DateTimeValue becomes a date
		DateTimeValue time = (DateTimeValue) converter.convertTimeOnly(java.sql.Time.valueOf("10:11:12"), null);
		assertEquals(10, time.getHour());
		assertEquals("2023-06-01", converter.formatValue(converter.convertDateOnly(new DateTimeValue(2023, 6, 1, 10, 0, 0), null)));
		// A byte converts to an exact BigDecimal.
		assertEquals(new BigDecimal("5"), converter.toBigDecimal((byte) 5, -1));
	}

	// Job 4: number helpers, lenient parsers, log texts

	@Test
	void numberHelpersParsersAndLogMessages() throws Exception
	{
		// 2.345 has no exact binary form, hence the tolerance; negative digits round left of the
		// point, 15 to 20, and round sends -2.5 away from zero to -3, where Math.round gives -2.
		assertEquals(2.35, NumberUtils.roundTo(2, 2.345), 1e-9);
		assertEquals(20.0, NumberUtils.roundTo(-1, 15));
		assertEquals(-3.0, NumberUtils.round(-2.5));
		// floorTo cuts 2.39 down to 2.3, and toLong truncates -2.9 toward zero.
		assertEquals(2.3, NumberUtils.floorTo(1, 2.39), 1e-9);
		assertEquals(-2L, NumberUtils.toLong(-2.9));
		assertEquals(180.0, NumberUtils.toDegrees(Math.PI), 1e-9);
		// tryParseInt reports success by its return value and writes the number through the
		// one-element array.
		int[] out = new int[1];
		assertTrue(NumberUtils.tryParseInt("12", out));
		assertEquals(12, out[0]);
		assertFalse(NumberUtils.tryParseInt("x", out));
		// A fixed seed repeats its value, while two unseeded draws are expected to differ.
		assertEquals(NumberUtils.seededRandomDouble(7), NumberUtils.seededRandomDouble(7));
		assertNotEquals(NumberUtils.randomDouble(), NumberUtils.randomDouble());
		// The function name becomes the error code.
		ParseFailureException cast = assertThrows(ParseFailureException.class, () -> NumberUtils.throwIntCastError("ROUND", "x"));
		assertEquals("ROUND", cast.getCode());
		assertEquals("Unable to cast [x] to an integer.", cast.getMessage());

		// parseInt trims spaces and maps null to 0; parseBoolean accepts YES and 0 and rejects
		// other words with code rsb:StrFormat.
		assertEquals(42, ValueParser.parseInt(" 42 "));
		assertEquals(0, ValueParser.parseInt(null));
		assertTrue(ValueParser.parseBoolean("YES"));
		assertFalse(ValueParser.parseBoolean("0"));
		ParseFailureException bad = assertThrows(ParseFailureException.class, () -> ValueParser.parseBoolean("maybe"));
		assertEquals("rsb:StrFormat", bad.getCode());
		assertThrows(ParseFailureException.class, () -> ValueParser.parseInt("4x"));

		// A plain message is not detailed, and appendMessage concatenates; withMessage on a
		// predefined detailed message replaces the text and keeps it detailed.
		LogMessage msg = LogMessage.plain("Composed ").appendMessage("query");
		assertEquals("Composed query", msg.getMessage());
		assertFalse(msg.getDetailed());
		LogMessage detailed = LogMessage.WHERE_CRITERIA_REARRANGED.withMessage("x");
		assertTrue(detailed.getDetailed());
		assertEquals("x", detailed.getMessage());
		assertTrue(LogMessage.detailedOf("y").getDetailed());
	}
}
