package ZenteVan;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's date-time value: a wall-clock date and time with nanosecond precision in a time zone,
 * and the SQL kind it stands for (0 timestamp, 1 date, 2 time).
 * Ticks are 100 ns units since 0001-01-01 00:00 of the wall clock. Patterns mix the .NET and Java
 * letters: yyyy MM MMM dd ddd EEE HH hh mm ss f.. F.. S.. tt a zzz, text in quotes.
 */
public class DateTimeValue {

	/** kind: timestamp */
	public static final int TIMESTAMP = 0;
	/** kind: date */
	public static final int DATE = 1;
	/** kind: time of day */
	public static final int TIME = 2;

	/** ticks at 1970-01-01 00:00 */
	static final long EPOCH_TICKS = 621355968000000000L;

	private static final long TICKS_PER_SECOND = 10000000L;

	private ZonedDateTime value;
	private int kind;

	/** The current date and time in the local time zone. */
	public DateTimeValue() {
		this(ZonedDateTime.now(ZoneId.systemDefault()), TIMESTAMP);
	}

	/** The instant of the given date in the local time zone; java.sql types keep their kind and nanos. */
	public DateTimeValue(Date date) {
		this(toZoned(date), kindOf(date));
	}

	/** Midnight of the given date (a date value) in the local time zone. */
	public DateTimeValue(int year, int month, int day) {
		this(LocalDate.of(year, month, day).atStartOfDay(), ZoneId.systemDefault(), false, DATE);
	}

	public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0L);
	}

	/** A timestamp in the local time zone; the last value is in milliseconds. */
	public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millis) {
		this(year, month, day, hour, minute, second, millis * 1000000L);
	}

	/** A timestamp in the local time zone; the last value is in nanoseconds. */
	public DateTimeValue(int year, int month, int day, int hour, int minute, int second, long nanos) {
		this(LocalDateTime.of(year, month, day, hour, minute, second, (int) nanos), ZoneId.systemDefault(), false, TIMESTAMP);
	}

	/** The instant given in milliseconds since 1970 with its nanoseconds of the second, shown in the given zone. */
	public DateTimeValue(long millis, int nanos, TimeZone zone) {
		this(Instant.ofEpochSecond(Math.floorDiv(millis, 1000L), nanos)
				.atZone(zone == null ? ZoneId.systemDefault() : zone.toZoneId()), TIMESTAMP);
	}

	/**
	 * The wall clock given in ticks, in the local time zone or else in UTC; in a local overlap
	 * (the hour repeated when daylight saving ends) the later offset is taken when asked.
	 */
	public DateTimeValue(long ticks, boolean local, boolean laterOffset) {
		this(ticksToLocal(ticks), local ? ZoneId.systemDefault() : ZoneOffset.UTC, laterOffset, TIMESTAMP);
	}

	private DateTimeValue(LocalDateTime local, ZoneId zone, boolean laterOffset, int kind) {
		ZonedDateTime z = ZonedDateTime.ofLocal(local, zone, null);
		this.value = laterOffset ? z.withLaterOffsetAtOverlap() : z;
		this.kind = kind;
	}

	private DateTimeValue(ZonedDateTime value, int kind) {
		this.value = value;
		this.kind = kind;
	}

	// ------------------------------------------------------------ factories

	/** The current date and time in UTC. */
	public static DateTimeValue now() {
		return new DateTimeValue(ZonedDateTime.now(ZoneOffset.UTC), TIMESTAMP);
	}

	/** Midnight of the current local date (a date value). */
	public static DateTimeValue today() {
		return new DateTimeValue(LocalDate.now().atStartOfDay(), ZoneId.systemDefault(), false, DATE);
	}

	/** The instant given in seconds since 1970, in UTC or else in the local time zone. */
	public static DateTimeValue fromEpoch(long seconds, boolean local) {
		return new DateTimeValue(Instant.ofEpochSecond(seconds).atZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC), TIMESTAMP);
	}

	/** The instant given in milliseconds since 1970, in UTC or else in the local time zone. */
	public static DateTimeValue fromMillis(long millis, boolean local) {
		return new DateTimeValue(Instant.ofEpochMilli(millis).atZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC), TIMESTAMP);
	}

	/** The wall clock given in ticks, in UTC or else in the local time zone. */
	public static DateTimeValue fromTicks(long ticks, boolean utc) {
		return new DateTimeValue(ticksToLocal(ticks), utc ? ZoneOffset.UTC : ZoneId.systemDefault(), false, TIMESTAMP);
	}

	/** Parses a date, a time or a timestamp; text without a zone is local time. */
	public static DateTimeValue parse(String text) {
		return parse(text, false, false);
	}

	/**
	 * Parses text in the given pattern; the formats "UNIX" and "UNIXMILIS" take a number of
	 * seconds or milliseconds since 1970 (other text is parsed as by {@link #parse(String)}).
	 */
	public static DateTimeValue parse(String text, String format) {
		if (format == null || format.length() == 0)
			return parse(text);
		String t = text == null ? "" : text.trim();
		boolean unix = "UNIX".equalsIgnoreCase(format);
		boolean unixMillis = "UNIXMILIS".equalsIgnoreCase(format) || "UNIXMILLIS".equalsIgnoreCase(format);
		if (unix || unixMillis) {
			if (NUMBER.matcher(t).matches()) {
				java.math.BigDecimal n = new java.math.BigDecimal(t);
				if (unixMillis)
					n = n.movePointLeft(3);
				java.math.BigDecimal[] parts = n.divideAndRemainder(java.math.BigDecimal.ONE);
				long seconds = parts[0].longValue();
				long nanos = parts[1].movePointRight(9).longValue();
				return new DateTimeValue(Instant.ofEpochSecond(seconds, nanos).atZone(ZoneId.systemDefault()), TIMESTAMP);
			}
			return parse(t);
		}
		return parsePattern(t, format);
	}

	/**
	 * Parses a date, a time or a timestamp. The words NOW, CURRENT_TIMESTAMP, TODAY and
	 * CURRENT_DATE are taken when allowed. Text without a zone is in UTC when utc is set,
	 * else in local time.
	 */
	public static DateTimeValue parse(String text, boolean allowCurrentTimeTokens, boolean utc) {
		if (text == null)
			throw new IllegalArgumentException("The value is not a valid datetime: null.");
		String t = text.trim();
		ZoneId defaultZone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();

		if (allowCurrentTimeTokens) {
			String u = t.toUpperCase(Locale.ROOT);
			if (u.endsWith("()"))
				u = u.substring(0, u.length() - 2);
			if (u.equals("NOW") || u.equals("CURRENT_TIMESTAMP") || u.equals("GETDATE"))
				return new DateTimeValue(ZonedDateTime.now(defaultZone), TIMESTAMP);
			if (u.equals("TODAY") || u.equals("CURRENT_DATE"))
				return new DateTimeValue(LocalDate.now(defaultZone).atStartOfDay(), defaultZone, false, DATE);
		}

		Matcher m = ISO.matcher(t);
		if (m.matches())
			return build(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
					m.group(4), m.group(5), m.group(6), m.group(7), m.group(8), m.group(9), defaultZone);

		m = US.matcher(t);
		if (m.matches())
			return build(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					m.group(4), m.group(5), m.group(6), m.group(7), m.group(8), m.group(9), defaultZone);

		m = COMPACT.matcher(t);
		if (m.matches())
			return build(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
					m.group(4), m.group(5), m.group(6), m.group(7), null, m.group(8), defaultZone);

		m = TIME_ONLY.matcher(t);
		if (m.matches()) {
			DateTimeValue v = build(1970, 1, 1, m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6), defaultZone);
			v.kind = TIME;
			return v;
		}

		for (DateTimeFormatter f : TEXT_FORMATS) {
			try {
				return new DateTimeValue(ZonedDateTime.parse(t, f), TIMESTAMP);
			} catch (DateTimeParseException e) {
				// try the next
			}
		}
		throw new IllegalArgumentException("The value is not a valid datetime: [" + text + "].");
	}

	// ------------------------------------------------------------ fields

	public int getYear() {
		return value.getYear();
	}

	public int getMonth() {
		return value.getMonthValue();
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	/** Nanoseconds of the second. */
	public int getNanos() {
		return value.getNano();
	}

	/** Day of the week, Sunday = 0 to Saturday = 6. */
	public int getDayOfWeek() {
		return value.getDayOfWeek().getValue() % 7;
	}

	/** The Julian day number of the date. */
	public long getJulianDay() {
		return value.toLocalDate().toEpochDay() + 2440588L;
	}

	/** 0 timestamp, 1 date, 2 time. */
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public TimeZone getTimeZone() {
		return TimeZone.getTimeZone(value.getZone());
	}

	// ------------------------------------------------------------ arithmetic

	public void addYears(int years) {
		value = value.plusYears(years);
	}

	public void addMonths(int months) {
		value = value.plusMonths(months);
	}

	public void addDays(int days) {
		value = value.plusDays(days);
	}

	/**
	 * The number of unit boundaries from the other value to this one:
	 * unit 0 days, 1 hours, 2 minutes, 3 seconds, 4 milliseconds.
	 */
	public long diff(DateTimeValue other, int unit) {
		LocalDateTime a = other.value.toLocalDateTime();
		LocalDateTime b = this.value.toLocalDateTime();
		switch (unit) {
		case 0:
			return ChronoUnit.DAYS.between(a.toLocalDate(), b.toLocalDate());
		case 1:
			return ChronoUnit.HOURS.between(a.truncatedTo(ChronoUnit.HOURS), b.truncatedTo(ChronoUnit.HOURS));
		case 2:
			return ChronoUnit.MINUTES.between(a.truncatedTo(ChronoUnit.MINUTES), b.truncatedTo(ChronoUnit.MINUTES));
		case 3:
			return ChronoUnit.SECONDS.between(a.truncatedTo(ChronoUnit.SECONDS), b.truncatedTo(ChronoUnit.SECONDS));
		case 4:
			return ChronoUnit.MILLIS.between(a.truncatedTo(ChronoUnit.MILLIS), b.truncatedTo(ChronoUnit.MILLIS));
		default:
			throw new IllegalArgumentException("Unknown date part: " + unit);
		}
	}

	// ------------------------------------------------------------ conversions

	/** Milliseconds since 1970-01-01 UTC. */
	public long getMillis() {
		return value.toInstant().toEpochMilli();
	}

	/** Seconds since 1970-01-01 UTC. */
	public long toEpochSeconds() {
		return value.toEpochSecond();
	}

	/** Ticks (100 ns since 0001-01-01) of the wall clock. */
	public long getTicks() {
		LocalDateTime l = value.toLocalDateTime();
		return (l.toEpochSecond(ZoneOffset.UTC) * TICKS_PER_SECOND) + (l.getNano() / 100) + EPOCH_TICKS;
	}

	/** The same instant in UTC. */
	public DateTimeValue getInstant() {
		return toUtc();
	}

	/** The same instant in UTC. */
	public DateTimeValue toUtc() {
		return new DateTimeValue(value.withZoneSameInstant(ZoneOffset.UTC), kind);
	}

	/** This value as a timestamp. */
	public DateTimeValue toTimestamp() {
		return new DateTimeValue(value, TIMESTAMP);
	}

	public Date toDate() {
		return new Date(getMillis());
	}

	/** The JDBC value of this value's kind: java.sql.Timestamp, Date or Time. */
	public Object toValue() {
		ZonedDateTime local = value.withZoneSameInstant(ZoneId.systemDefault());
		if (kind == DATE)
			return java.sql.Date.valueOf(value.toLocalDate());
		if (kind == TIME)
			return new java.sql.Time(java.sql.Time.valueOf(value.toLocalTime().withNano(0)).getTime() + value.getNano() / 1000000);
		return java.sql.Timestamp.valueOf(local.toLocalDateTime());
	}

	// ------------------------------------------------------------ formatting

	/** Formats the wall clock with the pattern; "u" is the universal sortable form, in UTC. */
	public String format(String pattern) {
		if ("u".equals(pattern))
			return formatPattern(value.withZoneSameInstant(ZoneOffset.UTC), "yyyy-MM-dd HH:mm:ss'Z'");
		return formatPattern(value, pattern);
	}

	/** Formats the value, first moved to UTC when asked. */
	public String format(String pattern, boolean utc) {
		return utc ? toUtc().format(pattern) : format(pattern);
	}

	/** Formats the value as seen in the given time zone (as it is when none). */
	public String format(String pattern, TimeZone zone) {
		if (zone == null)
			return format(pattern);
		return new DateTimeValue(value.withZoneSameInstant(zone.toZoneId()), kind).format(pattern);
	}

	/**
	 * The text of the value by its kind: yyyy-MM-dd, HH:mm:ss[.fraction] or both; a timestamp
	 * outside the local time zone ends with its zone (Z or +hh:mm).
	 */
	@Override
	public String toString() {
		if (kind == DATE)
			return formatPattern(value, "yyyy-MM-dd");
		if (kind == TIME)
			return formatPattern(value, "HH:mm:ss.FFFFFFFFF");
		String s = formatPattern(value, "yyyy-MM-dd HH:mm:ss.FFFFFFFFF");
		ZoneId zone = value.getZone();
		if (!zone.equals(ZoneId.systemDefault()))
			s += ZoneOffset.UTC.equals(zone.normalized()) ? "Z" : value.getOffset().getId();
		return s;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DateTimeValue))
			return false;
		DateTimeValue other = (DateTimeValue) o;
		return kind == other.kind && value.toInstant().equals(other.value.toInstant());
	}

	@Override
	public int hashCode() {
		return value.toInstant().hashCode() * 31 + kind;
	}

	// ------------------------------------------------------------ helpers

	private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

	private static final String TIME_PART =
			"(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d+))?)?(?:\\s*([AaPp][Mm])(?![A-Za-z]))?";

	private static final String ZONE_PART =
			"\\s*(Z|z|UTC|GMT|UT|(?:UTC|GMT)?[+-]\\d{1,2}(?::?\\d{2})?|[A-Za-z_]+/[A-Za-z_/+-]+)?";

	private static final Pattern ISO = Pattern.compile(
			"(\\d{1,4})[-/](\\d{1,2})[-/](\\d{1,2})(?:(?:[Tt]|\\s+)" + TIME_PART + ")?" + ZONE_PART);

	private static final Pattern US = Pattern.compile(
			"(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+" + TIME_PART + ")?" + ZONE_PART);

	private static final Pattern COMPACT = Pattern.compile(
			"(\\d{4})(\\d{2})(\\d{2})(?:[Tt](\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private static final Pattern TIME_ONLY = Pattern.compile(TIME_PART + ZONE_PART);

	private static final DateTimeFormatter[] TEXT_FORMATS = {
			DateTimeFormatter.RFC_1123_DATE_TIME,
			DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss zzz yyyy", Locale.US),
			DateTimeFormatter.ofPattern("EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
	};

	private static DateTimeValue build(int year, int month, int day, String hour, String minute, String second,
			String fraction, String ampm, String zone, ZoneId defaultZone) {
		try {
			int h = hour == null ? 0 : Integer.parseInt(hour);
			if (ampm != null) {
				boolean pm = Character.toUpperCase(ampm.charAt(0)) == 'P';
				if (h < 1 || h > 12)
					throw new IllegalArgumentException("The hour " + h + " does not go with " + ampm + ".");
				h = (h % 12) + (pm ? 12 : 0);
			}
			LocalDateTime local = LocalDateTime.of(year, month, day, h,
					minute == null ? 0 : Integer.parseInt(minute),
					second == null ? 0 : Integer.parseInt(second),
					fractionToNanos(fraction));
			ZoneId z = zone == null ? defaultZone : toZone(zone);
			return new DateTimeValue(local, z, false, hour == null ? DATE : TIMESTAMP);
		} catch (DateTimeException e) {
			throw new IllegalArgumentException("The value is not a valid datetime: " + e.getMessage(), e);
		}
	}

	private static int fractionToNanos(String fraction) {
		if (fraction == null || fraction.length() == 0)
			return 0;
		String f = fraction.length() > 9 ? fraction.substring(0, 9) : fraction;
		int n = Integer.parseInt(f);
		for (int i = f.length(); i < 9; i++)
			n *= 10;
		return n;
	}

	private static ZoneId toZone(String zone) {
		String z = zone.trim();
		String u = z.toUpperCase(Locale.ROOT);
		if (u.equals("Z") || u.equals("UTC") || u.equals("GMT") || u.equals("UT"))
			return ZoneOffset.UTC;
		if (u.startsWith("UTC") || u.startsWith("GMT"))
			z = z.substring(3);
		char c = z.charAt(0);
		if (c == '+' || c == '-') {
			String digits = z.substring(1).replace(":", "");
			int hours;
			int minutes = 0;
			if (digits.length() <= 2) {
				hours = Integer.parseInt(digits);
			} else {
				hours = Integer.parseInt(digits.substring(0, digits.length() - 2));
				minutes = Integer.parseInt(digits.substring(digits.length() - 2));
			}
			int sign = c == '-' ? -1 : 1;
			return ZoneOffset.ofHoursMinutes(sign * hours, sign * minutes);
		}
		return ZoneId.of(z, ZoneId.SHORT_IDS);
	}

	private static LocalDateTime ticksToLocal(long ticks) {
		long t = ticks - EPOCH_TICKS;
		long seconds = Math.floorDiv(t, TICKS_PER_SECOND);
		int nanos = (int) (Math.floorMod(t, TICKS_PER_SECOND) * 100);
		return LocalDateTime.ofEpochSecond(seconds, nanos, ZoneOffset.UTC);
	}

	private static ZonedDateTime toZoned(Date date) {
		Instant instant = Instant.ofEpochMilli(date.getTime());
		if (date instanceof java.sql.Timestamp)
			instant = Instant.ofEpochSecond(Math.floorDiv(date.getTime(), 1000L), ((java.sql.Timestamp) date).getNanos());
		return instant.atZone(ZoneId.systemDefault());
	}

	private static int kindOf(Date date) {
		if (date instanceof java.sql.Date)
			return DATE;
		if (date instanceof java.sql.Time)
			return TIME;
		return TIMESTAMP;
	}

	// ------------------------------------------------------------ patterns

	private static final String LETTERS = "yMdEHhmsfFStaz";

	/** Splits a pattern: a letter run is "=" + letters, a literal is "'" + text. */
	private static java.util.List<String> tokens(String pattern) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		StringBuilder literal = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '\'' || c == '"') {
				int end = i + 1;
				if (end < pattern.length() && pattern.charAt(end) == c) {
					literal.append(c);
					i = end + 1;
					continue;
				}
				while (end < pattern.length() && pattern.charAt(end) != c)
					literal.append(pattern.charAt(end++));
				i = end + 1;
			} else if (c == '\\' && i + 1 < pattern.length()) {
				literal.append(pattern.charAt(i + 1));
				i += 2;
			} else if (LETTERS.indexOf(c) >= 0) {
				if (literal.length() > 0) {
					out.add("'" + literal);
					literal.setLength(0);
				}
				int end = i;
				while (end < pattern.length() && pattern.charAt(end) == c)
					end++;
				out.add("=" + pattern.substring(i, end));
				i = end;
			} else {
				literal.append(c);
				i++;
			}
		}
		if (literal.length() > 0)
			out.add("'" + literal);
		return out;
	}

	private static String formatPattern(ZonedDateTime v, String pattern) {
		StringBuilder sb = new StringBuilder();
		for (String token : tokens(pattern)) {
			if (token.charAt(0) == '\'') {
				sb.append(token, 1, token.length());
				continue;
			}
			char c = token.charAt(1);
			int n = token.length() - 1;
			switch (c) {
			case 'y':
				if (n == 2)
					pad(sb, Math.floorMod(v.getYear(), 100), 2);
				else
					pad(sb, v.getYear(), n);
				break;
			case 'M':
				if (n >= 4)
					sb.append(v.getMonth().getDisplayName(TextStyle.FULL, Locale.US));
				else if (n == 3)
					sb.append(v.getMonth().getDisplayName(TextStyle.SHORT, Locale.US));
				else
					pad(sb, v.getMonthValue(), n);
				break;
			case 'd':
				if (n >= 4)
					sb.append(v.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
				else if (n == 3)
					sb.append(v.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US));
				else
					pad(sb, v.getDayOfMonth(), n);
				break;
			case 'E':
				sb.append(v.getDayOfWeek().getDisplayName(n >= 4 ? TextStyle.FULL : TextStyle.SHORT, Locale.US));
				break;
			case 'H':
				pad(sb, v.getHour(), n);
				break;
			case 'h':
				pad(sb, v.getHour() % 12 == 0 ? 12 : v.getHour() % 12, n);
				break;
			case 'm':
				pad(sb, v.getMinute(), n);
				break;
			case 's':
				pad(sb, v.getSecond(), n);
				break;
			case 'f':
			case 'S':
			case 'F': {
				StringBuilder digits = new StringBuilder();
				pad(digits, v.getNano(), 9);
				while (digits.length() < n)
					digits.append('0');
				digits.setLength(n);
				if (c == 'F') {
					int len = digits.length();
					while (len > 0 && digits.charAt(len - 1) == '0')
						len--;
					digits.setLength(len);
					if (len == 0 && sb.length() > 0 && sb.charAt(sb.length() - 1) == '.')
						sb.setLength(sb.length() - 1);
				}
				sb.append(digits);
				break;
			}
			case 't':
				sb.append(v.getHour() < 12 ? (n == 1 ? "A" : "AM") : (n == 1 ? "P" : "PM"));
				break;
			case 'a':
				sb.append(v.getHour() < 12 ? "AM" : "PM");
				break;
			case 'z': {
				int total = v.getOffset().getTotalSeconds();
				sb.append(total < 0 ? '-' : '+');
				total = Math.abs(total);
				if (n == 1) {
					sb.append(total / 3600);
				} else {
					pad(sb, total / 3600, 2);
					if (n >= 3) {
						sb.append(':');
						pad(sb, (total / 60) % 60, 2);
					}
				}
				break;
			}
			default:
				sb.append(token, 1, token.length());
			}
		}
		return sb.toString();
	}

	private static void pad(StringBuilder sb, int value, int width) {
		String s = Integer.toString(Math.abs(value));
		if (value < 0)
			sb.append('-');
		for (int i = s.length(); i < width; i++)
			sb.append('0');
		sb.append(s);
	}

	private static final String[] MONTHS = { "january", "february", "march", "april", "may", "june", "july",
			"august", "september", "october", "november", "december" };

	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };

	private static DateTimeValue parsePattern(String text, String pattern) {
		java.util.List<String> tokens = tokens(pattern);
		int year = 1970, month = 1, day = 1, hour = 0, minute = 0, second = 0, nanos = 0;
		boolean hasDate = false, hasTime = false;
		int ampm = -1;
		ZoneId zone = null;
		int pos = 0;
		try {
			for (int k = 0; k < tokens.size(); k++) {
				String token = tokens.get(k);
				if (token.charAt(0) == '\'') {
					String lit = token.substring(1);
					boolean optional = (lit.equals(".") || lit.equals(",")) && k + 1 < tokens.size()
							&& tokens.get(k + 1).startsWith("=F");
					int p = matchLiteral(text, pos, lit);
					if (p < 0) {
						if (optional && (pos >= text.length() || !Character.isDigit(text.charAt(pos)))) {
							k++;
							continue;
						}
						throw new IllegalArgumentException("expected '" + lit + "' at " + pos);
					}
					pos = p;
					continue;
				}
				char c = token.charAt(1);
				int n = token.length() - 1;
				boolean nextNumeric = k + 1 < tokens.size() && tokens.get(k + 1).charAt(0) == '='
						&& "yMdHhmsfFS".indexOf(tokens.get(k + 1).charAt(1)) >= 0;
				if ((c == 'M' || c == 'd' || c == 'E') && (n >= 3 || c == 'E')) {
					String[] names = (c == 'M') ? MONTHS : DAYS;
					int found = -1;
					int len = 0;
					for (int i = 0; i < names.length && found < 0; i++) {
						if (text.regionMatches(true, pos, names[i], 0, names[i].length())) {
							found = i;
							len = names[i].length();
						} else if (text.regionMatches(true, pos, names[i], 0, 3)) {
							found = i;
							len = 3;
						}
					}
					if (found < 0)
						throw new IllegalArgumentException("expected a name at " + pos);
					if (c == 'M') {
						month = found + 1;
						hasDate = true;
					}
					pos += len;
					continue;
				}
				switch (c) {
				case 'y':
				case 'M':
				case 'd':
				case 'H':
				case 'h':
				case 'm':
				case 's': {
					int max = nextNumeric ? Math.max(n, c == 'y' && n != 2 ? 4 : 2) : (c == 'y' ? Math.max(n, 4) : Math.max(n, 2));
					int start = pos;
					while (pos < text.length() && pos - start < max && Character.isDigit(text.charAt(pos)))
						pos++;
					if (pos == start)
						throw new IllegalArgumentException("expected digits at " + start);
					int num = Integer.parseInt(text.substring(start, pos));
					if (c == 'y') {
						year = (n <= 2 && pos - start <= 2) ? (num < 50 ? 2000 + num : 1900 + num) : num;
						hasDate = true;
					} else if (c == 'M') {
						month = num;
						hasDate = true;
					} else if (c == 'd') {
						day = num;
						hasDate = true;
					} else if (c == 'H' || c == 'h') {
						hour = num;
						hasTime = true;
					} else if (c == 'm') {
						minute = num;
						hasTime = true;
					} else {
						second = num;
						hasTime = true;
					}
					break;
				}
				case 'f':
				case 'F':
				case 'S': {
					int start = pos;
					while (pos < text.length() && Character.isDigit(text.charAt(pos)))
						pos++;
					if (pos == start && c != 'F')
						throw new IllegalArgumentException("expected digits at " + start);
					nanos = fractionToNanos(text.substring(start, pos));
					break;
				}
				case 't':
				case 'a':
					if (text.regionMatches(true, pos, "AM", 0, 2) || text.regionMatches(true, pos, "PM", 0, 2)) {
						ampm = Character.toUpperCase(text.charAt(pos)) == 'P' ? 1 : 0;
						pos += 2;
					} else if (pos < text.length() && "AaPp".indexOf(text.charAt(pos)) >= 0) {
						ampm = Character.toUpperCase(text.charAt(pos)) == 'P' ? 1 : 0;
						pos += 1;
					} else {
						throw new IllegalArgumentException("expected AM or PM at " + pos);
					}
					break;
				case 'z': {
					while (pos < text.length() && text.charAt(pos) == ' ')
						pos++;
					int start = pos;
					while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "+-:/_".indexOf(text.charAt(pos)) >= 0))
						pos++;
					zone = toZone(text.substring(start, pos));
					break;
				}
				default:
					throw new IllegalArgumentException("unknown pattern letter " + c);
				}
			}
			if (text.substring(pos).trim().length() > 0)
				throw new IllegalArgumentException("unexpected text at " + pos);
			if (ampm >= 0)
				hour = (hour % 12) + (ampm == 1 ? 12 : 0);
			LocalDateTime local = LocalDateTime.of(year, month, day, hour, minute, second, nanos);
			return new DateTimeValue(local, zone == null ? ZoneId.systemDefault() : zone, false,
					hasDate || !hasTime ? (hasTime ? TIMESTAMP : DATE) : TIME);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("The value [" + text + "] does not match the format [" + pattern + "]: "
					+ e.getMessage(), e);
		}
	}

	private static int matchLiteral(String text, int pos, String literal) {
		int p = pos;
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (Character.isWhitespace(c)) {
				while (p < text.length() && Character.isWhitespace(text.charAt(p)))
					p++;
				continue;
			}
			if (p >= text.length() || Character.toUpperCase(text.charAt(p)) != Character.toUpperCase(c))
				return -1;
			p++;
		}
		return p;
	}
}
