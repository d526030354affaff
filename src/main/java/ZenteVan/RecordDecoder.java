package ZenteVan;

/**
 * 
 * Decoder for records
 * 
 */
class RecordDecoder implements RecordParserListener, RowEventListener {
	/**
	 * The parser that decodes the raw row bytes and reports them to this listener
	 */
	private RecordParser parser;
	/**
	 * The sink where we put the values when a row is decoded
	 */
	private StorageReader sink;

	/**
	 * The writer of the sink (receives a new row)
	 */
	private ResultSink writer;

	/**
	 * Maximum number of rows to decode, -1 for no limit
	 */
	private int rowLimit;

	/**
	 * The number of rows decoded so far
	 */
	private int rowCount;

	/**
	 * Set through onEnd(boolean). When false, the values inside a row are collected as JSON
	 */
	private boolean flatten;

	/**
	 * null means columns are written in order, otherwise the output position of each column
	 */
	private int[] columnIndexes;

	/**
	 * The column type ids (e.g. Integer, String etc.)
	 */
	private int[] fieldTypes;

	/**
	 * Whether an array field is kept. If not, nulls are written for it
	 */
	private boolean[] repeatedFlags;

	/**
	 * Number of output columns covered by each field
	 */
	private int[] fieldCounts;

	/**
	 * Number of fields to step over when a field is skipped
	 */
	private int[] skipCounts;

	/**
	 * If there was a fail somewhere in decoding a row (or while some value was written in page writer), then we need to say it
	 * to top level methods. Because we don't have control of all the code during a row decoding, we do that setting the value
	 * true.
	 */
	private boolean failed;

	/**
	 * Whether a row is being decoded
	 */
	private boolean inValue;

	/**
	 * We are decoding values into an 2D array and we need to know at which column we are to track when we should send a new
	 * row
	 */
	private int outIndex = 0;

	/**
	 * Index of the current field
	 */
	private int fieldIndex;

	/**
	 * Nesting level of the composite value being collected
	 */
	private int skipDepth;

	/**
	 * Number of nested values that are still open at row level
	 */
	private int pendingSkips;

	/**
	 * Whether the current array is skipped (nulls are written instead)
	 */
	private boolean skipping;

	/**
	 * To keep fully assembled values
	 */
	private JsonWriter2 stack;
	/**
	 * For each nested value, 1 if its name is synthetic, otherwise 0
	 */
	private IntStack flags;

	/**
	 * Nesting level inside an INTERVAL value
	 */
	private int pendingMonthsDays;

	private long intervalMonths;

	private long intervalDays;

	private long intervalMicros;

	/**
	 * Nesting level inside a RANGE value
	 */
	private int pendingRanges;

	/**
	 * The two values within a RANGE<>
	 */
	private String rangeStart, rangeEnd;

	/**
	 * If we must return null instead of an empty array
	 */
	private boolean emptyArraysAsNull;

	/**
	 * Constructor
	 * 
	 * @param sink
	 * @param schema
	 */
	RecordDecoder(StorageReader sink, AvroSchema schema) {
		this.sink = sink;

		/**
		 * The variable keeping the current number of rows decoded so far
		 */
		rowCount = 0;

		flatten = true;

		//
		// START Stack elements for parsing
		//
		skipDepth = 0;
		stack = new JsonWriter2();
		flags = new IntStack();
		//
		// END
		//

		parser = new RecordParser(this);
		parser.setSchema(schema);

		//
		// Set later through onRowCount
		//
		rowLimit = -1;

		failed = false;
	}

	/**
	 * Once failed is set, every callback returns at once. sink.finish gets null when decoding
	 * stops at the row limit.
	 */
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

	public void setUnused(int count) {
	}

	public void setSkipCounts(int[] counts) {
		skipCounts = counts;
	}

	public void setFieldCounts(int[] counts) {
		fieldCounts = counts;
	}

	public void setRepeatedFlags(boolean[] repeated) {
		repeatedFlags = repeated;
	}

	public void setFieldTypes(int[] fieldTypes) {
		this.fieldTypes = fieldTypes;
	}

	public void setColumnIndexes(String[] columnsInResult, String[] columnsInQuery) {
		columnIndexes = new int[columnsInQuery.length];
		for (int i = 0; i < columnsInQuery.length; ++i) {
			// If any query column is missing from the result, columnIndexes becomes null and
			// values go out in arrival order. Otherwise result [a,b,c] and query [c,a] give {2,0}.
			if (StringUtil.indexOf(columnsInResult, columnsInQuery[i]) == -1) {
				columnIndexes = null;
				break;
			}
			columnIndexes[i] = StringUtil.indexOf(columnsInResult, columnsInQuery[i]);
		}
	}

	/**
	 * Sets the EmptyArraysAsNull connection property
	 */
	public void setEmptyArraysAsNull(boolean emptyArraysAsNull) {
		this.emptyArraysAsNull = emptyArraysAsNull;
	}

	/**
	 * Parse a row
	 */
	@Override
	public void onRow(ReadRequest row) {
		if (failed) {
			return;
		}

		try {
			// The row must be a Storage read response with Avro rows. A failed cast or parse stops
			// all further rows through fail.
			byte[] rawRow = ((com.google.cloud.bigquery.storage.v1.ReadRowsResponse) row.getRequest()).getAvroRows().getSerializedBinaryRows().toByteArray();
			parser.decode(rawRow, 0, rawRow.length);
		} catch (Exception ex) {
			fail(ex);
		}
	}

	@Override
	public void onFinish() throws SqlException {
		/**
		 * Send the last writer if it holds rows
		 */
		if (writer != null && writer.getRowCount() > 0) {
			// An empty writer is not sent.
			sink.onPage(writer);
		}
	}

	@Override
	public void onSchema(AvroSchema schema) {
	}

	@Override
	public void onStartValue(String fieldName, AvroSchema schema, FeedEntry feedEntry, ParseBuffer buffer) {
		if (failed) {
			return;
		}

		// Inside a composite, or any nested value when not flattening, the value is collected as
		// JSON. INTERVAL (7) and RANGE (8) are the exception: they are assembled from their parts.
		if (skipDepth > 0 || (!flatten && inValue
				&& !(fieldTypes[fieldIndex] == 7 || fieldTypes[fieldIndex] == 8))) {
			/**
			 * Collect the nested value as JSON
			 */
			if (skipDepth == 0) {
				/**
				 * Start a new value
				 */
				stack.reset();
			}
			if (!skipping) {
				// The outermost collected value has no name, since it is the column value itself.
				stack.beginObject(skipDepth == 0 ? null : fieldName);
			}
			skipDepth++;
		} else if (inValue) {
			//
			// Remember if this is a synthetic value, so that its end can be matched
			//
			boolean isSynthetic = isSyntheticName(fieldName);

			// A flag is pushed for every nested start so onEndValue pops them in the same order.
			// Synthetic "__" names change neither fieldIndex nor pendingSkips.
			flags.push(isSynthetic ? 1 : 0);
			if (!isSynthetic) {
				if (fieldTypes[fieldIndex] == 7) {
					/**
					 * Decoding a type INTERVAL, value 'months' (or later days etc.)
					 */
					pendingMonthsDays++;
				} else if (fieldTypes[fieldIndex] == 8) {
					/**
					 * Decoding a type RANGE<>, value 'start' or 'end'
					 */
					pendingRanges++;
				} else {
					// Steps past the struct's own entry so its children map to their columns.
					++fieldIndex;
					++pendingSkips;
				}
			}
		} else {
			/**
			 * Starting a new value of a row
			 */
			try {
				/**
				 * New row in table, so initialize the number of decoded values for this row
				 */
				outIndex = 0;

				/**
				 * Initialize the writer if needed
				 */
				if (writer == null) {
					writer = sink.nextPage();
				} else if (writer.isFull()) {
					// A full writer is handed to the sink before the next page is taken, so pages
					// keep row order.
					sink.onPage(writer);
					writer = sink.nextPage();
				}
				writer.startRow();
			} catch (SqlException ex) {
				fail(ex);
				return;
			}

			/**
			 * Initialize. Some fields might be null at the end and they will not be decoded. So if we do not initialize we
			 * might get old info from previous iteration
			 */
			pendingSkips = 0;
			inValue = true;
			/**
			 * Next DB column to decode
			 */
			fieldIndex = 1;
		}
	}

	private void emitValue(String value) {
		try {
			if (columnIndexes != null) {
				// The n-th value of a row goes to columnIndexes[n], not to column n.
				writer.setValue(columnIndexes[outIndex], value);
			} else {
				writer.setValue(outIndex, value);
			}
			++outIndex;
		} catch (SqlException ex) {
			fail(ex);
		}
	}

	@Override
	public void onEndValue() {
		if (failed) {
			return;
		}

		if (skipDepth > 0) {
			--skipDepth;

			if (!skipping) {
				stack.endObject();
			}

			if (skipDepth == 0) {
				if (!skipping) {
					String value = stack.getJson();
					/**
					 * If we have an empty object, then the string is "{}" and we replace with null
					 */
					if (value.equals("{}")) {
						// Unlike an empty array, an empty object becomes null whatever
						// emptyArraysAsNull says.
						emitValue(null);
					} else {
						emitValue(value);
					}

					++fieldIndex;
				}

				// The skip flag is cleared only when the outermost collected value closes.
				skipping = false;
			}
		} else if (pendingMonthsDays > 0) {
			flags.pop();

			--pendingMonthsDays;

			if (pendingMonthsDays == 0) {
				/**
				 * We got all the values of an Interval, so emit it as a string
				 */
				emitValue(TemporalFormat.formatIntervalParts(intervalMonths, intervalDays, intervalMicros));
				++fieldIndex;
			}
		} else if (pendingRanges > 0) {
			flags.pop();

			--pendingRanges;

			if (pendingRanges == 0) {
				/**
				 * We got all the values of a Range, so emit it as a string formatted with "[", ", ", ")"
				 */
				emitValue("[" + rangeStart + ", " + rangeEnd + ")");
				++fieldIndex;
			}
		} else if (pendingSkips > 0) {
			/**
			 * Get flag for a pending value
			 */
			boolean isSynthetic = flags.pop() == 1;

			if (!isSynthetic) {
				--pendingSkips;
			}
		} else {
			inValue = false;

			/**
			 * Initialize the writer if we have not received any value
			 */
			if (writer == null) {
				try {
					writer = sink.nextPage();
				} catch (SqlException ex) {
					fail(ex);
					return;
				}
			}

			++rowCount;
			// Reaching the limit blocks every later callback. A page that is not full stays in
			// writer and is sent by onFinish.
			if (rowLimit != -1 && rowCount == rowLimit) {
				failed = true; // stop decoding once the row limit is reached
			}

			if (writer.isFull()) {
				try {
					sink.onPage(writer);
				} catch (SqlException ex) {
					fail(ex);
					return;
				}

				/**
				 * Delete old writer
				 */
				writer = null;
			}

			if (failed) {
				fail(null); // report the stop to the sink
			}
		}
	}

	@Override
	public void onStartArray(String name, AvroSchema schema, FeedEntry feedEntry, ParseBuffer buffer) {

		if (failed) {
			return;
		}

		if (skipDepth == 0) {
			/**
			 * This array is an actual row value (not a nested value)
			 */
			skipping = !repeatedFlags[fieldIndex];

			if (skipping) {
				int nfields = fieldCounts[fieldIndex];
				fieldIndex += skipCounts[fieldIndex];

				/**
				 * Emit a null for each column covered by the array field
				 */
				for (int i = 0; i < nfields; ++i) {
					emitValue(null);
				}
			} else {
				/**
				 * Let's store the whole array into a String
				 */
				stack.reset();

				stack.beginArray(null);
			}
		} else if (!skipping) {
			stack.beginArray(name);
		}

		// Arrays and nested records share skipDepth, so their starts and ends must nest.
		++skipDepth;
	}

	@Override
	public void onEndArray() {
		if (failed) {
			return;
		}

		--skipDepth;

		if (!skipping) {
			stack.endArray();
		}

		if (skipDepth == 0) {
			if (!skipping) {
				String value = stack.getJson();

				/**
				 * If we have an empty array []
				 */
				if (value.equals("[]") && emptyArraysAsNull) {
					emitValue(null);
				} else {
					emitValue(value);
				}

				++fieldIndex;
			}

			skipping = false;
		}
	}

	@Override
	public void onStartStruct(String name, AvroSchema schema, FeedEntry feedEntry, ParseBuffer buffer) {

	}

	@Override
	public void onEnd() {

	}

	/**
	 * Converts a decoded value to the string written to the result, depending on the column type
	 */
	static String formatValue(int type, AvroSchema schema, Object value) {
		String strValue = null;

		if (value == null) {
			strValue = null;
		} else if (type == 1) {
			/**
			 * TIMESTAMP
			 * 
			 * Ticks of 100 ns since year 1
			 */
			long micros = (long) value;
			// 62_135_596_800_000_000 microseconds is 719_162 days from year 1 to 1970. Times 10
			// gives 100 ns ticks, so 0 becomes 621_355_968_000_000_000.
			micros += 62_135_596_800_000_000L;
			micros *= 10;
			strValue = micros + "";
		} else if (type == 3) {
			/**
			 * TIME
			 * 
			 * Ticks of 100 ns, truncated to whole milliseconds
			 */
			long time = (long) value;
			// Microseconds become ticks, and the remainder below 10_000 ticks (1 ms) is dropped.
			// For example, 1_234_567 becomes 12_340_000.
			time *= 10;
			time = time - time % 10_000L;
			strValue = time + "";
		} else if (type == 2) {
			/**
			 * DATE
			 * 
			 * Ticks of 100 ns since year 1
			 */
			long val = (long) value;
			val += 719_162L; // this is in days (since year 1)
			// 864_000_000_000 ticks make one day (86_400 s × 10_000_000). Day 0 becomes
			// 621_355_968_000_000_000.
			val *= 864_000_000_000L;
			strValue = val + "";
		} else if (type == 4) {
			/**
			 * DATETIME
			 */
			strValue = TemporalFormat.timestampToMicros((String) value) + "";
		} else if (type == 5 || type == 6) {
			/**
			 * NUMERIC and BIGNUMERIC
			 */
			strValue = BinaryReader.toScaledDecimal((byte[]) value, schema.scale, schema.precision).toString();
		} else {
			// Bytes that cannot be converted give null instead of failing the row.
			if (value instanceof byte[]) {
				try {
					strValue = StringUtil.bytesToString((byte[]) value);
				} catch (Exception ex) {
					/**
					 * Return null when the bytes cannot be converted
					 */
					strValue = null;
				}
			} else if (schema.type == AvroType.CString) {
				strValue = (String) value;
			} else {
				strValue = value + "";
			}
		}

		return strValue;
	}

	/**
	 * Check if a field name is synthetic. Synthetic names start with "__"
	 */
	static boolean isSyntheticName(String fieldName) {
		// fieldName must not be null.
		return fieldName.startsWith("__");
	}

	@Override
	public void onValue(String fieldName, AvroSchema schema, FeedEntry feedEntry, Object value, ParseBuffer buff) {
		if (failed) {
			return;
		}

		if (pendingMonthsDays > 0) {
			if (fieldName.equals("months")) {
				intervalMonths = (long) value;
			} else if (fieldName.equals("days")) {
				intervalDays = (long) value;
			} else if (fieldName.equals("microseconds")) {
				intervalMicros = (long) value;
			}
		} else if (pendingRanges > 0) {
			if (schema.type == AvroType.Int) {
				/**
				 * RANGE<DATE> literal
				 */
				if (fieldName.equals("start")) {
					long val = (long) value;
					val += 719_162L; // this is in days (since year 1)
					val *= 864_000_000_000L;
					rangeStart = DateTimeValue.fromTicks(val, false).format("yyyy-MM-dd");
				} else if (fieldName.equals("end")) {
					long val = (long) value;
					val += 719_162L; // this is in days (since year 1)
					val *= 864_000_000_000L;
					rangeEnd = DateTimeValue.fromTicks(val, false).format("yyyy-MM-dd");
				}
			} else if (schema.type == AvroType.CLong) {
				/**
				 * RANGE<DATETIME> or RANGE<TIMESTAMP> literal
				 */
				if (fieldName.equals("start")) {
					// Microseconds become seconds with six decimals. For example, 1_500_000
					// becomes 1.500000.
					rangeStart = String.format("%.6f", (long) value / 1_000_000.0);
				} else if (fieldName.equals("end")) {
					rangeEnd = String.format("%.6f", (long) value / 1_000_000.0);
				}
			} else {
				if (fieldName.equals("start")) {
					rangeStart = (String) value;
				} else if (fieldName.equals("end")) {
					rangeEnd = (String) value;
				}
			}

			return;
		}

		if (skipDepth > 0) {
			if (!skipping) {
				stack.writeValue(fieldName, schema, value);
			}
		} else if (value != null) {
			// A non-null top-level value fills exactly one column.
			emitValue(formatValue(fieldTypes[fieldIndex], schema, value));
			++fieldIndex;
		} else {
			/**
			 * Skip over the null value
			 */
			int nfields = fieldCounts[fieldIndex];
			// Same rule as a skipped array: one null per covered column, then a jump over the
			// subtree.
			fieldIndex += skipCounts[fieldIndex];

			/**
			 * Emit a null for each column covered by the field
			 */
			for (int i = 0; i < nfields; ++i) {
				emitValue(null);
			}
		}
	}
}
