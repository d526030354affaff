/*
 * Converts interval, range and timestamp text to and from numeric counts, using static methods
 * that keep no state. Interval text goes through parseIntervalParts into months, days and
 * nanoseconds, which intervalToIso8601 splits again into an ISO 8601 duration; formatIntervalParts
 * does the same split from a microsecond total into the dashed and colon form. Timestamps are
 * turned into numbers either by walking separators (timestampToMicros) or, for seconds values, by
 * normalizeTimestamp, which calls parseScaledValue for scientific notation. appendPaddedMicros
 * writes the six-digit fraction for both formatters.
 */
package ZenteVan;

/*
 * Utility methods for temporal type parsing.
 */
public class TemporalFormat {
	/**
	 * Writes micros as exactly six digits with leading zeros, for 0 <= micros < 1000000: each pass
	 * multiplies by a further power of ten until the value reaches 100000, so 5 gets five zeros
	 * ("000005") and 123456 gets none. Zero is handled first because 0 times any factor stays
	 * below 100000 and the loop would never end.
	 */
	private static void appendPaddedMicros(long micros, StringBuilder sb) {
		if (micros == 0) {
			sb.append("000000");
		} else {
			for (int i = 1; micros * i < 100000; i *= 10)
				sb.append("0");

			sb.append(micros);
		}
	}

	/* Format: <digits>.<digits>E<exponent>; the result is scaled to microseconds. */
	public static long parseScaledValue(String val) {
		long result = 0;
		int sign = 1;
		int numDigits = 0;
		int exp = 0;

		int expInd = val.lastIndexOf('E');

		// Accumulates the exponent from the digits after the last 'E', e.g. 12 for "1.5E12".
		for (int i = expInd + 1; i < val.length(); ++i)
			exp = exp * 10 + (val.charAt(i) - '0');

		int startPos = 0;
		if (val.charAt(0) == '-') {
			startPos = 1;
			sign = -1;
		}

		// Keeps exp+1 digits for whole seconds (the one before the dot plus exp digits shifted
		// across it) and six more for microseconds. For "1.5E3" that is 10 digits: 1 and 5 are
		// read, then the padding loop adds eight zeros, giving 1500000000 micros, i.e. 1500
		// seconds.
		numDigits = exp + 1 + 6;
		boolean round = false;
		for (int i = startPos; i < val.length(); ++i) {
			char c = val.charAt(i);

			if (c == '.')
				continue;

			if (c == 'E')
				break;

			// Once the digit budget is used up, the next digit decides rounding and later digits
			// are ignored: "1.2345678E0" keeps 1234567 and rounds to 1234568 because of the 8.
			if (numDigits == 0) {
				round = c >= '5';
				break;
			}

			result = result * 10 + (c - '0');
			--numDigits;
		}
		
		while (numDigits > 0) {
			// Normalize to full scale with padding.
			result *= 10;
			--numDigits;
		}
		
		result += (round ? 1 : 0);
		
		// The sign is applied last; the leading '-' was skipped above so it was not read as a
		// digit.
		result *= sign;
		return result;
	}

	/*
	 * Returned format [-]Y-M [-]D [-]H:M:S.micros
	 */
	public static String formatIntervalParts(long months, long days,
			long microseconds) {
		// Each of the three groups takes its sign from its own total and is split only after
		// taking the absolute value, so a negative group prints one leading '-' instead of a sign
		// on every field.
		String yearSign = months < 0 ? "-" : "";
		String daySign = days < 0 ? "-" : "";
		String timeSign = microseconds < 0 ? "-" : "";

		months = Math.abs(months);
		days = Math.abs(days);
		microseconds = Math.abs(microseconds);

		// Months past 12 roll into years: -14 months prints as -1-2.
		long years = months / 12;
		months = months % 12;

		// Presume 0 <= microseconds
		long hours = microseconds / 3600000000L;
		// The remainder after hours is split into minutes, seconds and micros; e.g. 3723000005
		// gives 1 hour, 2 minutes, 3 seconds and 5, printed as 1:2:3.000005 because only the micro
		// field is zero-padded.
		microseconds = microseconds % 3600000000L;
		long minutes = microseconds / 60000000L;
		microseconds = microseconds % 60000000L;
		long seconds = microseconds / 1000000;
		microseconds = microseconds % 1000000;

		StringBuilder sb = new StringBuilder();

		sb.append(yearSign).append(years).append("-").append(months).append(" ");
		sb.append(daySign).append(days).append(" ");
		sb.append(timeSign).append(hours).append(":").append(minutes).append(":")
				.append(seconds).append(".");

		appendPaddedMicros(microseconds, sb);

		return sb.toString();
	}

	/*
	 * Parses intervals of the form
	 * [sign]<year>-<month> [sign]<day> [sign]<hour>:<min>:<sec>.<micros>,
	 * where leading or trailing components may be left out.
	 */

	/*
	 * Returns a long[3] holding [ months, days, nanoseconds ]
	 */
	public static long[] parseIntervalParts(String interval) throws SqlException {
		int dateSpaces = 0;
		int timeColons = 0;
		int dashes = 0;
		boolean signCheck = true;

		// This first pass only counts separators to find which component the text starts with; a
		// '+' or '-' at the start or right after a space is a sign, not a dash, so "-1-2" counts
		// one dash.
		for (int i = 0; i < interval.length(); ++i) {
			char c = interval.charAt(i);
			if (signCheck) {
				// Allow additional sign character.
				signCheck = false;
				if (c == '-' || c == '+')
					continue;
			}

			switch (interval.charAt(i)) {
			case ' ':
				dateSpaces++;
				signCheck = true;
				break;
			case ':':
				timeColons++;
				break;
			case '-':
				dashes++;
				break;
			}
		}

		// part indexes components (0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second, 6 micros)
		// and signIndex is the sign slot (0 year-month, 1 day, 2 time) of the first group. Two
		// spaces and no dash start at the month, one space with a colon starts at the day, and no
		// space with at least two colons starts at the hour.
		int signIndex = 0;
		int part = 0;
		if (dateSpaces >= 2) {
			if (dashes > 0)
				part = 0;
			else if (dashes == 0)
				part = 1;
			else
				throw ExceptionFactory.create(
						new ErrorInfo2(ErrorCategory.SQL, 393220, 
								"Invalid interval '" + interval + "'. Please specify as " +
								"'YEAR-MONTH DAY HOUR:MINUTE:SECOND.MICROS"));
		}
		else if (dateSpaces == 1) {
			if (dashes > 0) {
				// [sign]y-m [sign]d
				part = 0;
			} else if (timeColons > 0) {
				// [sign]d [sign]h:m
				signIndex = 1;
				part = 2;
			} else {
				throw ExceptionFactory.create(
						new ErrorInfo2(ErrorCategory.SQL, 393220, 
								"Invalid interval '" + interval + "'. Please specify as " +
								"'YEAR-MONTH DAY HOUR:MINUTE:SECOND.MICROS"));
			}
		} else {
			if (dashes > 0) {
				// [sign]y-m
				part = 0;
			} else if (timeColons > 1) {
				// [sign]h:m:s.micro
				signIndex = 2;
				part = 3;
			} else {
				throw ExceptionFactory.create(
						new ErrorInfo2(ErrorCategory.SQL, 393220, 
								"Invalid interval '" + interval + "'. Please specify as " +
								"'YEAR-MONTH DAY HOUR:MINUTE:SECOND.MICROS"));
			}
		}

		long[] sign = new long[] { 1, 1, 1 };
		// The final 'x' in separators is never compared, because micros are read by their own
		// branch below.
		long[] components = new long[] { 0, 0, 0, 0, 0, 0, 0 };
		/*
		 * Separator expected after each component.
		 */
		char[] separators = new char[] { '-', ' ', ' ', ':', ':', '.', 'x', };

		boolean signNext = true;
		int microDigitsLeft = 6;
		for (int i = 0; i < interval.length(); ++i) {
			char c = interval.charAt(i);

			// A group may open with one sign character; its sign goes to the next sign slot, and i
			// moves past it so the following digit is read in this same pass.
			if (signNext) {
				if (c == '-') {
					sign[signIndex] = -1;
					++i;
				} else if (c == '+') {
					++i;
				}
				c = interval.charAt(i);
				signNext = false;
				++signIndex;
			}

			// After the dot every character must be a digit, and at most six are allowed.
			if (part == 6) {
				// micros.
				if (microDigitsLeft == 0) {
					throw ExceptionFactory.create(
							new ErrorInfo2(ErrorCategory.SQL, 393220, 
									"BigQuery only supports microsecond precision in intervals. Cannot have more than 6 digits after the dot."));
				}
				if (c < '0' || c > '9') {
					throw ExceptionFactory.create(
							new ErrorInfo2(ErrorCategory.SQL, 393220, 
									"Unexpected '" + c + "' in interval '" + interval + "', expected number."));
				}

				components[part] = components[part] * 10 + (c - '0');
				--microDigitsLeft;
				continue;
			}

			if (c >= '0' && c <= '9') {
				components[part] = components[part] * 10 + (c - '0');
			} else if (c != separators[part]) {
				throw ExceptionFactory.create(
						new ErrorInfo2(ErrorCategory.SQL, 393220, 
								"Unexpected '" + c + "' in interval '" + interval + "', expected number or '" + separators[part] + "'."));
			} else {
				// Only a space opens a new signed group; '-', ':' and '.' just move to the next
				// component.
				signNext = c == ' ';
				++part;
			}
		}

		// Scales the fraction to six digits: ".5" reads 5 and becomes 500000 micros.
		while (microDigitsLeft > 0) {
			components[6] *= 10;
			--microDigitsLeft;
		}

		long[] result = new long[3];
		// Example: "-1-2 3 4:05:06.5" gives months -(1*12+2) = -14, days 3, and 4*3600e9 + 5*60e9
		// + 6e9 + 500000*1000 = 14706500000000 nanoseconds.
		result[0] = sign[0] * (components[0] * 12 + components[1]);
		result[1] = sign[1] * components[2];
		result[2] = sign[2] * (components[3] * 3600000L * 1000000L
				+ components[4] * 60000L * 1000000L + components[5] * 1000L * 1000000L + components[6]*1000L);

		return result;
	}

	public static String intervalToIso8601(String interval) throws SqlException {
		long[] result = parseIntervalParts(interval);
		long months = result[0];
		long days = result[1];
		long microseconds = result[2];

		String yearSign = months < 0 ? "-" : "";
		String daySign = days < 0 ? "-" : "";
		String timeSign = microseconds < 0 ? "-" : "";

		months = Math.abs(months);
		days = Math.abs(days);
		microseconds = Math.abs(microseconds);

		long years = months / 12;
		months = months % 12;

		// Presume 0 <= microseconds
		// parseIntervalParts returns nanoseconds.
		long hours = microseconds / 3600000000000L;
		microseconds = microseconds % 3600000000000L;
		long minutes = microseconds / 60000000000L;
		microseconds = microseconds % 60000000000L;
		long seconds = microseconds / 1000000000;
		microseconds = microseconds % 1000000000;
		// The time total is in nanoseconds, so the divisors above are 1000 times those of
		// formatIntervalParts, and this division drops the sub-microsecond digits: 500000000
		// becomes 500000.
		microseconds = microseconds / 1000;

		StringBuilder sb = new StringBuilder();

		// P<y>Y<m>M<d>DT<h>H<m>M<s>.<micros>S
		sb.append("P");
		// The group's sign is repeated on each of its fields, so -14 months, 3 days and 4h 5m 6.5s
		// give P-1Y-2M3DT4H5M6.500000S.
		sb.append(yearSign).append(years).append("Y");
		sb.append(yearSign).append(months).append("M");
		sb.append(daySign).append(days).append("D");
		sb.append("T");
		sb.append(timeSign).append(hours).append("H");
		sb.append(timeSign).append(minutes).append("M");
		sb.append(timeSign).append(seconds).append(".");
		appendPaddedMicros(microseconds, sb);
		sb.append("S");

		return sb.toString();
	}

	public static String rangeToJson(String val) {
		// For "[1, 5)" this returns {"start": "1", "end": "5"}; the values are inserted as they
		// are, without escaping.
		String[] parts = splitRange(val);

		/*
		 * Range format = [start, end)
		 */

		return "{\"start\": \"" + parts[0] + "\", \"end\": \"" + parts[1]
				+ "\"}";
	}

	public static String[] splitRange(String val) {
		int start = val.indexOf("[");
		int end = val.indexOf(",");
		int stop = val.indexOf(")");

		String[] parts = new String[2];
		parts[0] = val.substring(start + 1, end);
		// The end value starts two characters after the first comma, skipping the comma and the
		// one space expected after it, and runs to the first ')'.
		parts[1] = val.substring(end + 2, stop);

		return parts;
	}

	/* Input format [YYYY]-[MM]-[DD]T[hh]:[mm]:[ss].[fract] */
	public static long timestampToMicros(String timestamp) {
		/* Required components */
		int[] fields = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		// Each separator closes one field and moves to the next; any other character is added to
		// the current field as a digit, so the input must follow the stated layout.
		char[] separators = new char[] { '-', '-', 'T', ':', ':', '.', 'x' };

		int part = 0;
		int microDigitsLeft = 6;

		for (int i = 0; i < timestamp.length(); ++i) {
			char c = timestamp.charAt(i);

			if (part == 6) {
				// micros
				fields[6] = fields[6] * 10 + (c - '0');
				--microDigitsLeft;
				continue;
			}

			if (c == separators[part])
				++part;
			else
				fields[part] = fields[part] * 10 + (c - '0');
		}

		// A fraction shorter than six digits is scaled up, so ".25" becomes 250000.
		while (microDigitsLeft > 0) {
			fields[6] *= 10;
			--microDigitsLeft;
		}

		DateTimeValue dt = new DateTimeValue(fields[0], fields[1], fields[2], fields[3],
				fields[4], fields[5]);

		// The six-digit fraction is multiplied by 10 before it is added to the getTicks value of
		// the whole-second date and time.
		return dt.toTimestamp().getTicks() + fields[6] * 10L;
	}

	/**
	 * Converts a seconds value, plain or in scientific notation, to a count of
	 * 100-nanosecond ticks since 0001-01-01, returned as a string.
	 */
	public static String normalizeTimestamp(String timestamp) {
		if (timestamp.contains("E")) {
			long micros = parseScaledValue(timestamp);
			// The scientific value is read as microseconds and shifted by the same offset the
			// plain path adds in seconds (62135596800 × 1000000), then multiplied by 10.
			micros += 62135596800000000L;
			// multiply by 10 to get 10^-7 resolution
			micros *= 10;
			return micros + "";
		}

		long seconds;
		int fraction;

		try {
			int dotPos = timestamp.indexOf('.');
			if (dotPos == -1) {
				seconds = StringUtil.toLong(timestamp, 0L);
				fraction = 0;
			}
			else {
				// Zeros needed to bring the fraction to six digits: for "12.5" the length is 4 and
				// the dot is at 2, giving 6 - 2 + 1 = 5, so 5 becomes 500000. With more than six
				// fractional digits this is negative and no scaling happens.
				int zeroesToAdd = 6 - (timestamp.length() - dotPos) + 1;
				seconds = StringUtil.toLong(timestamp.substring(0, dotPos), 0L);
				String subSecs = timestamp.substring(dotPos + 1);
				boolean round = false;
				// Beyond six digits the fraction is cut to six and rounded by the seventh; a
				// round-up from 999999 to 1000000 still works because the fraction is added to the
				// microsecond total, not printed.
				if (subSecs.length() > 6)
				{
					round = subSecs.charAt(6) - '0' >= 5;
					subSecs = subSecs.substring(0, 6);
				}
				
				fraction = StringUtil.toInt(subSecs, 0);
				fraction = fraction + (round ? 1 : 0);
				while (zeroesToAdd > 0) {
					// Normalize to full scale.
					fraction *= 10;
					--zeroesToAdd;
				}
			}
			
			// The fraction's sign comes from the text rather than from seconds because for "-0.5"
			// the whole-seconds part is zero and carries no sign; the fraction is subtracted in
			// that case.
			long retMicros =  (62135596800L + seconds) * 1000000L
					+ (timestamp.startsWith("-") ? -fraction : fraction);
			retMicros = retMicros * 10;
			return "" + retMicros;
		} catch (NumberFormatException e) {
			// Not a number; the value is returned unchanged.
		}

		return timestamp;
	}
}
