package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/**
 * The date-time rules the driver rests on: the text forms it parses (SQL literals, parameters,
 * REST timestamps), the patterns it formats BigQuery values with, and the round trip to text.
 */
public class DateTimeValueTest {

	private static long localMillis(int y, int mo, int d, int h, int mi, int s) {
		return LocalDateTime.of(y, mo, d, h, mi, s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void parsesDatesTimesAndTimestampsWithFractionAndZone() {
		// text without a zone is local time, or UTC when asked
		assertEquals(localMillis(2024, 1, 2, 0, 0, 0), DateTimeValue.parse("2024-01-02").getMillis());
		assertEquals(localMillis(2024, 1, 2, 3, 4, 5) + 123, DateTimeValue.parse("2024-01-02 03:04:05.123456").getMillis());
		assertEquals(123456000, DateTimeValue.parse("2024-01-02 03:04:05.123456").getNanos());
		assertEquals(1704164645000L, DateTimeValue.parse("2024-01-02 03:04:05", false, true).getMillis());

		// zones: Z, offsets, BigQuery's " UTC", region names; HTTP dates and AWS compact stamps
		assertEquals(1704164645123L, DateTimeValue.parse("2024-01-02T03:04:05.123Z").getMillis());
		assertEquals(1704144845500L, DateTimeValue.parse("2024-01-02 03:04:05.5+05:30").getMillis());
		assertEquals(1704164645000L, DateTimeValue.parse("2024-01-02 03:04:05 UTC").getMillis());
		assertEquals(1704182645000L, DateTimeValue.parse("2024-01-02 03:04:05 America/New_York").getMillis());
		assertEquals(1704164645000L, DateTimeValue.parse("Tue, 02 Jan 2024 03:04:05 GMT").getMillis());
		assertEquals(1704164645000L, DateTimeValue.parse("20240102T030405Z").getMillis());
		assertEquals("2024-01-31 13:02:03", DateTimeValue.parse("01/31/2024 1:02:03 PM").format("yyyy-MM-dd HH:mm:ss"));

		// a time of day, alone or through TimeValue
		assertEquals("12:34:56.789", DateTimeValue.parse("12:34:56.789").format("HH:mm:ss.fff"));
		TimeValue t = TimeValue.parse("13:14:15.123456");
		assertEquals(13, t.getHour());
		assertEquals(123456000L, t.getFraction());

		// explicit patterns (STRTODATE) and Unix seconds (parameters)
		assertEquals("2020-04-03", DateTimeValue.parse("03*04*2020", "dd*MM*yyyy").format("yyyy-MM-dd"));
		assertEquals(1505347200000L, DateTimeValue.parse("09/14/2017 00:00:00 +00:00", "MM/dd/yy HH:mm:ss zzzz").getMillis());
		assertEquals(1704164645000L, DateTimeValue.parse("1704164645", "UNIX").getMillis());
		assertEquals("2024-01-02 03:04:05.000000",
				DateTimeValue.parse("1704164645", "UNIX").format("yyyy-MM-dd HH:mm:ss.ffffff", true));
	}

	@Test
	public void formatsWithTheDriversPatterns() {
		DateTimeValue v = DateTimeValue.parse("2024-01-02T03:04:05.1234567+02:00");
		assertEquals("2024-01-02 03:04:05.123456+02:00", v.format("yyyy-MM-dd HH:mm:ss.ffffffzzz"));
		assertEquals("03:04:05.123456", v.format("HH:mm:ss.SSSSSS"));
		assertEquals("2024-01-02T03:04:05.123456", v.format("yyyy-MM-dd'T'HH:mm:ss.FFFFFF"));
		assertEquals("2024-01-02 01:04:05", v.format("yyyy-MM-dd HH:mm:ss", true));
		assertEquals("2024-01-02 01:04:05Z", v.format("u"));
		assertEquals("Tue Jan 2 01:04:05 UTC 2024", v.toUtc().format("EEE MMM d HH:mm:ss 'UTC' yyyy"));

		// F drops trailing zeros, and the dot with them when nothing is left
		DateTimeValue whole = new DateTimeValue(2024, 1, 2, 3, 4, 5);
		assertEquals("2024-01-02T03:04:05", whole.format("yyyy-MM-dd'T'HH:mm:ss.FFFFFF"));
		assertEquals("03:04:05.120", new DateTimeValue(1, 1, 1, 3, 4, 5, 120).format("HH:mm:ss.fff"));
		assertEquals("03:04:05.000123", new DateTimeValue(1, 1, 1, 3, 4, 5, 123000L).format("HH:mm:ss.ffffff"));
	}

	@Test
	public void roundTripsThroughText() {
		DateTimeValue[] values = {
				new DateTimeValue(2024, 2, 29, 23, 59, 58, 123456789L),
				DateTimeValue.parse("2024-01-02T03:04:05.5+05:30"),
				DateTimeValue.fromMillis(1704164645123L, false),
				new DateTimeValue(1999, 12, 31),
		};
		for (DateTimeValue v : values) {
			DateTimeValue back = DateTimeValue.parse(v.toString());
			assertEquals(v.toString(), back.toString());
			assertEquals(v.getMillis(), back.getMillis());
			assertEquals(v.getNanos(), back.getNanos());
		}
		assertEquals("1999-12-31", new DateTimeValue(1999, 12, 31).toString());
		DateTimeValue time = DateTimeValue.parse("08:09:10.25");
		assertEquals("08:09:10.25", time.toString());
	}

	@Test
	public void convertsTicksEpochAndJdbcValues() {
		// BigQuery DATE ranges arrive as days since 1970, turned into ticks since year 1
		long ticks = (19000L + 719162L) * 864000000000L;
		assertEquals("2022-01-08", DateTimeValue.fromTicks(ticks, false).format("yyyy-MM-dd"));
		assertEquals("2022-01-08", DateTimeValue.fromEpoch(19000L * 86400, false).format("yyyy-MM-dd"));

		DateTimeValue v = new DateTimeValue(2024, 1, 2, 3, 4, 5, 123);
		assertEquals(v.getTicks(), DateTimeValue.fromTicks(v.getTicks(), true).getTicks());
		assertEquals(DateTimeValue.EPOCH_TICKS, DateTimeValue.fromMillis(0, false).getTicks());

		Timestamp ts = Timestamp.valueOf("2024-01-02 03:04:05.123456789");
		DateTimeValue fromTs = new DateTimeValue(ts);
		assertEquals(ts, fromTs.toValue());
		assertEquals(123456789, fromTs.getNanos());
		fromTs.setKind(DateTimeValue.DATE);
		assertEquals(java.sql.Date.valueOf("2024-01-02"), fromTs.toValue());

		// DATEDIFF counts boundaries; the day of the week starts on Sunday
		assertEquals(2, DateTimeValue.parse("2024-03-01").diff(DateTimeValue.parse("2024-02-28 23:00"), 0));
		assertEquals(1, DateTimeValue.parse("2024-03-01 00:00").diff(DateTimeValue.parse("2024-02-29 23:59"), 2));
		assertEquals(0, DateTimeValue.parse("2024-01-07").getDayOfWeek());
	}

	@Test
	public void rejectsTextThatIsNoDate() {
		String[] bad = { "", "yesterday", "2024-13-01", "2024-02-30 10:00", "25:00" };
		for (String s : bad) {
			try {
				DateTimeValue.parse(s);
				fail("parsed " + s);
			} catch (IllegalArgumentException expected) {
				// the callers report it
			}
		}
		try {
			DateTimeValue.parse("2020/04/03", "dd*MM*yyyy");
			fail("parsed with a wrong pattern");
		} catch (IllegalArgumentException expected) {
		}
	}
}
