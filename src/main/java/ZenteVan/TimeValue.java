package ZenteVan;

import java.time.LocalTime;

/**
 * A time of day with nanosecond precision, as SQL TIME values are read from text.
 */
public class TimeValue {

	private final LocalTime time;

	public TimeValue(int hour, int minute, int second, long nanos) {
		this.time = LocalTime.of(hour, minute, second, (int) nanos);
	}

	/** Parses HH:mm[:ss[.fraction]] [AM|PM], or the time of day of any date-time text. */
	public static TimeValue parse(String text) {
		DateTimeValue v = DateTimeValue.parse(text);
		return new TimeValue(v.getHour(), v.getMinute(), v.getSecond(), v.getNanos());
	}

	public int getHour() {
		return time.getHour();
	}

	public int getMinute() {
		return time.getMinute();
	}

	public int getSecond() {
		return time.getSecond();
	}

	/** Nanoseconds of the second. */
	public long getFraction() {
		return time.getNano();
	}

	/** The JDBC time (milliseconds kept). */
	public java.sql.Time toTime() {
		return new java.sql.Time(java.sql.Time.valueOf(time.withNano(0)).getTime() + time.getNano() / 1000000);
	}

	@Override
	public String toString() {
		return new DateTimeValue(1970, 1, 1, getHour(), getMinute(), getSecond(), getFraction()).format("HH:mm:ss.FFFFFFFFF");
	}
}
