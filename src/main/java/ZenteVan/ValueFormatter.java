/*
 * Appends one field value to a StringBuilder as a JSON-style literal, choosing the form by type
 * name first and then by SQL type. A null value becomes null. An empty string also becomes null in
 * every branch except the final catch-all. Raw values are appended unquoted, and the other types
 * go through quoting or ISO-style formatting.
 */
package ZenteVan;

import java.sql.Types;

class ValueFormatter {
	public ValueFormatter(String pvFieldName2, int pvFieldType2, String pvFieldSubType2, boolean pvMinutesOffset, boolean pvNoQuotes) {
		name = pvFieldName2;
		sqlType = pvFieldType2;
		typeName = pvFieldSubType2;
		withZone = pvMinutesOffset;
		raw = pvNoQuotes;
	}

	public final String name;
	public final int sqlType;
	public final String typeName;
	public final boolean withZone;
	public final boolean raw;

	public void appendValue(String pvFieldValue, StringBuilder pvSB) throws SqlException {
		if (pvFieldValue == null) {
			pvSB.append("null");
			return;
		}
		// For raw fields, any non-empty text is appended exactly as given.
		if (raw) {
			// Non-null

			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}

			pvSB.append(pvFieldValue);
			return;
		}
		// typeName is checked before sqlType, so INTERVAL and RANGE take priority whatever sqlType
		// says.
		if (StringUtil.sameText(typeName, "INTERVAL")) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}
			pvSB.append("\"").append(TemporalFormat.intervalToIso8601(pvFieldValue)).append("\"");
		}
		else if (StringUtil.sameText(typeName, "RANGE")) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}
			pvSB.append(TemporalFormat.rangeToJson(pvFieldValue));
		}
		else if (sqlType == Types.TIMESTAMP) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}
			String lvWorking;
			// withZone adds the zone suffix after the fractional seconds.
			if (withZone)
				lvWorking = DateTimeValue.parse(pvFieldValue, false, true).format("yyyy-MM-dd'T'HH:mm:ss.FFFFFFzzz");
			else
				lvWorking = DateTimeValue.parse(pvFieldValue, false, true).format("yyyy-MM-dd'T'HH:mm:ss.FFFFFF");
			StringUtil.appendQuoted(lvWorking, true, pvSB);
		}
		else if (sqlType == Types.DATE) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}
			
			StringUtil.appendQuoted(DateTimeValue.parse(pvFieldValue, false, true).format("yyyy-MM-dd"), true, pvSB);
		}
		else if (sqlType == Types.TIME) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}

			TimeValue parsedTime = TimeValue.parse(pvFieldValue);
			// The time is placed on the date 1-1-1 so that only its clock part is formatted.
			StringUtil.appendQuoted(new DateTimeValue(1, 1, 1, 
						parsedTime.getHour(), parsedTime.getMinute(), parsedTime.getSecond(), parsedTime.getFraction()).format("HH:mm:ss.FFFFFF"), true, pvSB);
		}
		else if (sqlType == Types.BOOLEAN) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}

			// The text is read as a boolean with false as the fallback and then written as a
			// quoted "true" or "false".
			StringUtil.appendQuoted((StringUtil.toBoolean(pvFieldValue, false) ? "true" : "false"), true, pvSB);
		}
		else if (sqlType == Types.DOUBLE) {
			if (StringUtil.isNullOrEmpty(pvFieldValue)) {
				pvSB.append("null");
				return;
			}

			// DOUBLE and BIGINT text is quoted unchanged and never parsed as a number.
			StringUtil.appendQuoted("" + pvFieldValue, true, pvSB);
		}
		else if (sqlType == Types.BIGINT) {
			if (pvFieldValue.equals("")) {
				pvSB.append("null");
				return;
			}

			StringUtil.appendQuoted("" + pvFieldValue, true, pvSB);
		}
		else
			StringUtil.appendQuoted(pvFieldValue, true, pvSB);
	}
}
