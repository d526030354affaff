package ZenteVan;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

/**
 * Decodes Storage Read API Arrow record batches into result rows, one row per record (arrays are
 * not unnested): nested records are flattened into columns, or written as JSON when FlattenObjects
 * is off; arrays are written as JSON. The Arrow counterpart of RecordDecoder.
 */
class ArrowRowReader implements RowEventListener {

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private StorageReader sink;
	private ArrowSchema schema;
	private ResultSink writer;
	private boolean failed;

	/** Maximum number of rows to decode, -1 for no limit */
	private int rowLimit;

	/** The number of rows decoded so far */
	private int rowCount;

	/** When false, nested records are written as JSON */
	private boolean flatten;

	/** Output column index by column name */
	private HashMap columnMap;

	/** null means columns are written in order, otherwise the output position of each column */
	private int[] columnIndexes;

	/** For each field of the flattened field tree: number of output columns it covers */
	private int[] repeatCounts;

	/** For each field: number of fields to step over when it is skipped */
	private int[] skipCounts;

	/** For each field: its type code (1 TIMESTAMP, 2 DATE, 3 TIME, 4 DATETIME, 5 NUMERIC, 6 BIGNUMERIC, 7 INTERVAL, 8 RANGE) */
	private int[] typeIds;

	/** If an empty array is written as null */
	private boolean emptyListAsNull;

	/** Index of the current field in the field tree */
	private int fieldIndex;

	/** Output column of the next value */
	private int outIndex;

	ArrowRowReader(StorageReader sink, ArrowSchema schema) {
		this.sink = sink;
		this.schema = schema;
		this.rowLimit = -1;
		this.flatten = true;
		this.failed = false;
	}

	private void fail(Exception ex) {
		failed = true;
		sink.finish(ex);
	}

	@Override
	public void onRowCount(int n) {
		rowLimit = n;
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onEnd(boolean flatten) {
		this.flatten = flatten;
	}

	public void setColumnMap(HashMap columnMap) {
		this.columnMap = columnMap;
	}

	public void setRepeatCounts(int[] counts) {
		this.repeatCounts = counts;
	}

	public void setSkipCounts(int[] counts) {
		this.skipCounts = counts;
	}

	public void setTimeUnits(int[] typeIds) {
		this.typeIds = typeIds;
	}

	public void setNullFlags(String[] columnsInResult, String[] columnsInQuery) {
		columnIndexes = new int[columnsInQuery.length];
		for (int i = 0; i < columnsInQuery.length; ++i) {
			if (StringUtil.indexOf(columnsInResult, columnsInQuery[i]) == -1) {
				columnIndexes = null;
				break;
			}
			columnIndexes[i] = StringUtil.indexOf(columnsInResult, columnsInQuery[i]);
		}
	}

	public void setEmptyListAsNull(boolean emptyListAsNull) {
		this.emptyListAsNull = emptyListAsNull;
	}

	@Override
	public void onRow(ReadRequest rows) {
		if (failed) {
			return;
		}

		try {
			byte[] data = ((com.google.cloud.bigquery.storage.v1.ReadRowsResponse) rows.getRequest()).getArrowRecordBatch().getSerializedRecordBatch().toByteArray();

			MetadataReader2 reader = new MetadataReader2(data);
			FlatTableReader message = reader.readRecord();
			SequenceDecoder batch = reader.readRows(message.readTable(), message.readShort(), schema);

			int batchRows = batch.getFieldCount() > 0 ? batch.getField(0).getCapacity() : 0;
			int fieldCount = batch.getFieldCount();
			for (int i = 0; i < batchRows && !failed; i++) {
				if (writer == null) {
					writer = sink.nextPage();
				} else if (writer.isFull()) {
					sink.onPage(writer);
					writer = sink.nextPage();
				}
				writer.startRow();

				outIndex = 0;
				fieldIndex = 1;
				for (int j = 0; j < fieldCount; j++) {
					writeField(schema.getField(j), batch.getField(j).getValue(i));
				}

				++rowCount;
				if (writer.isFull()) {
					sink.onPage(writer);
					writer = null;
				}
				if (rowLimit != -1 && rowCount >= rowLimit) {
					// stop reading once the row limit is reached
					fail(null);
				}
			}
		} catch (Exception ex) {
			fail(ex);
		}
	}

	@Override
	public void onFinish() throws SqlException {
		if (writer != null && writer.getRowCount() > 0) {
			sink.onPage(writer);
		}
	}

	private void emitValue(String value) throws SqlException {
		if (columnIndexes != null) {
			writer.setValue(columnIndexes[outIndex], value);
		} else {
			writer.setValue(outIndex, value);
		}
		++outIndex;
	}

	/** Emits a null for each column covered by the current field and steps over its subtree. */
	private void skipField() throws SqlException {
		int columns = repeatCounts[fieldIndex];
		fieldIndex += skipCounts[fieldIndex];
		for (int i = 0; i < columns; i++) {
			emitValue(null);
		}
	}

	private void writeField(FlatTableView field, Object value) throws Exception {
		int typeId = field.getByteField();
		if (value == null || typeId == 1) {
			skipField();
		} else if (typeId == 13 && typeIds[fieldIndex] == 8) {
			// RANGE<>: a record of start and end
			List bounds = (List) value;
			emitValue("[" + formatRangeBound(field.getElement(0), bounds.get(0)) + ", "
					+ formatRangeBound(field.getElement(1), bounds.get(1)) + ")");
			fieldIndex += skipCounts[fieldIndex];
		} else if (typeId == 13 && flatten) {
			// a record: its fields follow in the field tree
			fieldIndex++;
			List values = (List) value;
			for (int i = 0; i < values.size(); i++) {
				writeField(field.getElement(i), values.get(i));
			}
		} else if (typeId == 12 || typeId == 13 || typeId == 16 || typeId == 21) {
			// an array, or a record read whole: written as JSON
			String json = toJson(field, value);
			if (json.equals("[]") && emptyListAsNull) {
				json = null;
			}
			emitValue(json);
			fieldIndex += skipCounts[fieldIndex];
		} else {
			emitValue(formatValue(typeIds[fieldIndex], value));
			fieldIndex++;
		}
	}

	/** The text of a top-level value, by the column's type code. */
	private static String formatValue(int typeId, Object value) {
		switch (typeId) {
			case 4:
			case 1:
				// TIMESTAMP (and DATETIME, without a zone): microseconds since the epoch to ticks of 100 ns since year 1
				return ((((Long) value).longValue() + 62_135_596_800_000_000L) * 10) + "";
			case 2:
				// DATE: days since the epoch to ticks since year 1
				return ((((Number) value).longValue() + 719_162L) * 864_000_000_000L) + "";
			case 3:
				// TIME: microseconds to ticks, truncated to whole milliseconds
				long time = ((Long) value).longValue() * 10;
				return (time - time % 10_000L) + "";
			case 7:
				Object[] parts = (Object[]) value;
				return TemporalFormat.formatIntervalParts(((Long) parts[0]).longValue(), ((Long) parts[1]).longValue(), ((Long) parts[2]).longValue() / 1000);
			default:
				if (value instanceof byte[]) {
					return StringUtil.encodeBytes((byte[]) value);
				}
				return value + "";
		}
	}

	private static String formatRangeBound(FlatTableView field, Object value) throws Exception {
		if (value == null) {
			return null;
		}
		if (field.getByteField() == 8) {
			return formatDate(((Number) value).intValue());
		}
		if (field.getByteField() == 10) {
			return formatTimestampNanos(((Long) value).longValue());
		}
		return value + "";
	}

	/** A nested value as JSON. */
	private static String toJson(FlatTableView field, Object value) throws Exception {
		if (value == null) {
			return "null";
		}
		switch (field.getByteField()) {
			case 12:
			case 16:
			case 21: {
				StringBuilder sb = new StringBuilder("[");
				FlatTableView element = field.getElement(0);
				List list = (List) value;
				for (int i = 0; i < list.size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					sb.append(toJson(element, list.get(i)));
				}
				return sb.append(']').toString();
			}
			case 13: {
				StringBuilder sb = new StringBuilder("{");
				List list = (List) value;
				for (int i = 0; i < list.size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					FlatTableView child = field.getElement(i);
					sb.append(StringUtil.escape(child.getTextField(), true)).append(':').append(toJson(child, list.get(i)));
				}
				return sb.append('}').toString();
			}
			case 4:
			case 15:
			case 19:
				return "\"" + StringUtil.encodeBytes((byte[]) value) + "\"";
			case 5:
			case 20:
				return StringUtil.escape((String) value, true);
			case 7:
				return "\"" + value + "\"";
			case 8:
				return "\"" + formatDate(((Number) value).intValue()) + "\"";
			case 9:
				return "\"" + formatTimestampMillis(((Long) value).longValue()) + "\"";
			case 10:
				return "\"" + formatDatetime(((Long) value).longValue()) + "\"";
			case 11: {
				Object[] parts = (Object[]) value;
				return "\"" + TemporalFormat.formatIntervalParts(((Long) parts[0]).longValue(), ((Long) parts[1]).longValue(), ((Long) parts[2]).longValue() / 1000) + "\"";
			}
			default:
				return value + "";
		}
	}

	/** A DATE (days since 1970-01-01) as yyyy-MM-dd. */
	static String formatDate(int days) {
		return LocalDate.ofEpochDay(days).toString();
	}

	/** A TIME (microseconds since midnight) as HH:mm:ss.SSS. */
	static String formatTimestampMillis(long micros) {
		return LocalTime.ofNanoOfDay(micros * 1000).format(TIME_FORMAT);
	}

	/** A DATETIME (microseconds since 1970-01-01 00:00 of the wall clock) as yyyy-MM-ddTHH:mm:ss.ffffff. */
	static String formatDatetime(long micros) {
		LocalDateTime dateTime = LocalDateTime.ofEpochSecond(Math.floorDiv(micros, 1_000_000L), (int) Math.floorMod(micros, 1_000_000L) * 1000, ZoneOffset.UTC);
		return dateTime.toLocalDate() + "T" + String.format("%02d:%02d:%02d.%06d", dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getNano() / 1000);
	}

	/** A TIMESTAMP (microseconds since the epoch) as seconds since the epoch with six decimals. */
	static String formatTimestampNanos(long micros) {
		return java.math.BigDecimal.valueOf(micros, 6).toPlainString();
	}
}
