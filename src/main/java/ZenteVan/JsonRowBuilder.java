package ZenteVan;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Response row builder.
 * 
 */
class JsonRowBuilder implements JsonTokenHandler {

	/**
	 * State of row decoding: 0 outside a row, 1 inside a row, 2 after the "v" key, 3 building a composite value, 4 skipping an
	 * array
	 */
	private int depth;

	/**
	 * Values of the current row, used when no queue is set
	 */
	private Vector rows;

	/**
	 * If the user wants arrays returned as NULL if empty
	 */
	private boolean emptyArraysAsNull;

	/**
	 * Nesting level at which the current skipped or built value started
	 */
	private int nesting;

	/**
	 * Nesting level at which the current row started
	 */
	private int arrayNesting;

	/**
	 * The last bracket token, so as to know when we are inside a nested array.
	 */
	private String lastToken;

	/**
	 * Buffer for string values
	 */
	private StringBuilder scratch;

	private JsonWriter2 builder;

	/**
	 * Field map passed with each row
	 */
	private HashMap fieldMap;

	private int[] subtreeSizes;

	private int[] childCounts;

	private boolean[] nullable;

	private int fieldTypes[];

	/**
	 * The associated page writer
	 */
	private ResultSink writer;

	/**
	 * We are writing values into a 2D array and we need to know at which column we are to track when we should send a new row
	 */
	private int outIndex;

	private SqlException error = null;

	private FieldSchema schema;

	private ExecutionContext4 context;

	private PageDownloadQueue queue;

	/**
	 * The number of rows built so far.
	 */
	private int rowCount;

	private int rowLimit;

	private int fieldIndex;

	/**
	 * The row limit was reached
	 */
	private boolean done;

	/**
	 * Current nesting level of "{" and "[" tokens
	 */
	private int pendingSkips;

	JsonRowBuilder() {
		fieldIndex = 0;
		rowCount = 0;
		rowLimit = -1;
		depth = 0;
		pendingSkips = 0;
		nesting = -1;
		arrayNesting = -1;
		lastToken = "";

		builder = new JsonWriter2();
		scratch = new StringBuilder();
	}

	@Override
	public void setSchema(FieldSchema schema) {
		this.schema = schema;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public void flush() {
		/**
		 * Send last row
		 */
		if (queue != null && writer != null) {
			// Releases the last writer even if it is not full. A failure is kept and raised later
			// by checkError.
			try {
				queue.release(writer);
				context.commit();
			} catch (SqlException ex) {
				error = ex;
			}
		}
	}

	@Override
	public void setRowCount(int count) {
		rowCount = count;
	}

	@Override
	public void setRowLimit(int value) {
		rowLimit = value;
	}

	@Override
	public void setContext(ExecutionContext4 context) {
		this.context = context;

		try {
			// Missing or unreadable property defaults to true.
			emptyArraysAsNull = StringUtil.toBoolean(context.getText("EmptyArraysAsNull"), true);
		} catch (SqlException ex) {
			//
			// Default value
			//
			emptyArraysAsNull = true;
		}
	}

	@Override
	public void setFieldMap(HashMap map) {
		this.fieldMap = map;
	}

	@Override
	public void setSubtreeSizes(int[] positions) {
		subtreeSizes = positions;
	}

	@Override
	public void setChildCounts(int[] counts) {
		childCounts = counts;
	}

	@Override
	public void setNullable(boolean[] nullable) {
		this.nullable = nullable;
	}

	@Override
	public void setColumns(String[] columns) {

	}

	@Override
	public void setFieldTypes(int[] fieldTypes) {
		this.fieldTypes = fieldTypes;
	}

	@Override
	public void setQueue(PageDownloadQueue queue) {
		this.queue = queue;
	}

	@Override
	public boolean isIdle() {
		return depth == 0 && pendingSkips == 0;
	}

	@Override
	public void checkError() throws SqlException {
		if (error != null) {
			throw error;
		}
	}

	/**
	 * Removes double quotes from JSON string value. The double quotes are necessary so that we know where the value starts in a
	 * JSON string, but later on are not used
	 */
	public static String stripQuotes(String value) {
		// The JSON literal null becomes a Java null. A non-null value must be non-empty, since
		// charAt(0) is read.
		if (value == null || value.equals("null")) {
			return null;
		}

		/**
		 * Remove quotes from JSON string (e.g. "Google+JSON" --> Google+JSON)
		 */
		if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			value = value.substring(1, value.length() - 1);
		}

		return value;
	}

	@Override
	public void onValue(String value) {
		if (error != null) {
			return;
		}

		if (done) {
			return;
		}

		/**
		 * Whether the value is written with its field name
		 */
		boolean isArray = true;
		// A repeated field without children carries bare elements, so they are written without a
		// name and the schema does not move on.
		if (schema.getMode().equals("REPEATED") && schema.getFirstChild() == null) {
			isArray = false;
		}

		if (isArray) {
			builder.appendValue("\"" + schema.getName() + "\":" + value);
		} else {
			builder.appendValue(value);
		}

		// The schema moves to the next sibling only after a named value. Elements of a repeated
		// leaf stay on the same node.
		if (schema.getNextSibling() != null && isArray) {
			schema = schema.getNextSibling();
		}

		// Inside a composite or skipped array, the value only goes to the builder. The column is
		// written, and fieldIndex moved, when the closing token arrives.
		if (depth == 3) {
			// We are inside an object. Wait till you get to the end
			return;
		} else if (depth == 4) {
			return;
		}

		/**
		 * 'string' the token part (remove quotes)
		 */
		String stringValue = stripQuotes(value);

		// fieldIndex must be in range here even for null values, because the type is read before
		// the null check.
		int arrayType = fieldTypes[fieldIndex];

		if (stringValue != null) {
			scratch.setLength(0);
			StringUtil.unescape(stringValue, false, scratch);
			stringValue = scratch.toString();
		}

		if (stringValue == null) {
			// Advance pointer past the field and its subfields
			int kids = childCounts[fieldIndex];
			// A null field writes one null per column it covers and jumps over its whole subtree.
			// For example, with childCounts 3 and subtreeSizes 4, fieldIndex goes from 2 to 6 and
			// three nulls are written.
			fieldIndex += subtreeSizes[fieldIndex];

			/**
			 * Create as many nulls as the columns covered by the field
			 */
			for (int i = 0; i < kids; ++i) {
				if (queue == null) {
					rows.add(null);
				} else {
					writeValue(null);
				}
			}

			return;
		} else {
			// Only type 1 is rewritten. Every other type keeps the unescaped string as is.
			if (arrayType == 1) {
				if (queue == null) {
					rows.add(TemporalFormat.normalizeTimestamp(stringValue));
				} else {
					writeValue(TemporalFormat.normalizeTimestamp(stringValue));
				}
			} else if (arrayType == 5 || arrayType == 6) {
				/**
				 * Leave decimal
				 */
				if (queue == null) {
					rows.add(stringValue);
				} else {
					writeValue(stringValue);
				}
			} else {
				if (queue == null) {
					rows.add(stringValue);
				} else {
					writeValue(stringValue);
				}
			}
		}
		fieldIndex++;
	}

	@Override
	public void onStartToken(String nestedToken) {
		if (error != null) {
			return;
		}

		// A "[" right after "[" enters the first child of the current schema node. After "]" it
		// restarts at the parent's first child. Otherwise it is remembered for the next token.
		if (nestedToken.equals("[")) {
			if (lastToken.equals("[")) {
				if (schema.getFirstChild() != null) {
					schema = schema.getFirstChild();
				}

				lastToken = "";
			} else if (lastToken.equals("]")) {
				schema = schema.getParent();
				schema = schema.getFirstChild();

				lastToken = "";
			} else {
				lastToken = nestedToken;
			}
		}

		// Tokens inside a composite are not counted in pendingSkips. The opening token was counted
		// before depth became 3, and it is uncounted once the builder completes.
		if (depth == 3) {
			if (nestedToken.equals("[") && lastToken.equals("[") && schema.getParent() != null
					&& schema.getParent().getParent() != null) {
				builder.append("\"" + schema.getName() + "\":", false);
			}

			builder.open(nestedToken);

			return;
		}

		boolean check = nestedToken.equals("{") || nestedToken.equals("[");

		if (check) {
			// Nesting is counted even after the row limit, so isIdle still reports when the JSON
			// is balanced.
			++pendingSkips;
		}

		if (done) {
			return;
		}

		switch (depth) {
		/**
		 * We are decoding a row
		 */
		case 0:
			// arrayNesting records the level at which this row opened. The row ends when an end
			// token drops pendingSkips below it.
			if (nestedToken.equals("f")) {
				arrayNesting = pendingSkips;
				/**
				 * New row in table
				 */
				if (queue == null) {
					rows = new Vector(fieldMap.size());
				} else {
					try {
						/**
						 * Initialize the writer if needed
						 */
						if (writer == null) {
							writer = queue.acquire();
						} else if (writer.isFull()) {
							queue.release(writer);
							context.commit();

							/**
							 * Start new writer
							 */
							writer = queue.acquire();
						}
						writer.startRow();

						/**
						 * Initialize the number of decoded values for this row. No values decoded yet in the row
						 */
						outIndex = 0;
					} catch (SqlException e) {
						error = e;

						return;
					}
				}
				// Row fields are indexed from 1.
				fieldIndex = 1;
				depth = 1;
			}
			break;

		case 1:
			if (nestedToken.equals("v")) {
				depth = 2;
			}
			break;

		case 2:
			// isString is true when the field is not nullable. Such an array is skipped with
			// nulls, and such an object is entered field by field.
			boolean isString = !nullable[fieldIndex];
			if (nestedToken.equals("[")) {
				nesting = pendingSkips;
				if (isString) {
					depth = 4;

					/**
					 * Advance pointer till its end (skip subfields + array value)
					 */
					int kids = childCounts[fieldIndex];
					fieldIndex += subtreeSizes[fieldIndex];

					/**
					 * Create as many NULLs as the columns covered by the array
					 */
					for (int i = 0; i < kids; ++i) {
						if (queue == null) {
							rows.add(null);
						} else {
							writeValue(null);
						}
					}
				} else {
					/**
					 * Initialize builder
					 */
					depth = 3;
					builder.reset();
				}
			} else if (nestedToken.equals("{")) {
				if (!isString) {
					nesting = pendingSkips;

					/**
					 * Start building values
					 */
					depth = 3;
					builder.reset();
				} else {
					/**
					 * Get into fields directly
					 */
					fieldIndex++;
					depth = 1;
				}
			} else {
				depth = 1;
			}
			break;
		}
	}

	@Override
	public void onEndToken(String token) {
		if (error != null) {
			return;
		}

		if (token.equals("]")) {
			if (lastToken.equals("]")) {
				// "]" after "]" climbs to the parent, then moves to its next sibling unless the
				// parent is the root.
				schema = schema.getParent();
				if (schema.getParent() != null && schema.getNextSibling() != null) {
					schema = schema.getNextSibling();
				}

				lastToken = "";
			} else if (lastToken.equals("[")) {
				if (schema.getNextSibling() != null) {
					schema = schema.getNextSibling();
				}

				lastToken = "";
			} else {
				lastToken = token;
			}
		}

		if (depth == 3) {
			builder.close(token);

			if (builder.isComplete()) {
				depth = 1;

				if (queue == null) {
					rows.add(builder.getResult(emptyArraysAsNull));
				} else {
					writeValue(builder.getResult(emptyArraysAsNull));
				}
				fieldIndex++;

				--pendingSkips;
			}

			return;
		}

		boolean check = token.equals("]") || token.equals("}");

		if (check) {
			--pendingSkips;
		}

		if (done) {
			return;
		}

		switch (depth) {
		case 1:
			// Only the end token that closes the row's own nesting finishes the row. Inner "]" and
			// "}" tokens leave it open.
			if (pendingSkips < arrayNesting) {
				depth = 0;

				++rowCount;
				try {
					if (queue == null) {
						// With no queue, fieldMap gives each name's position in rows, and values
						// are stored as strings or null.
						InsertedRow value = context.getStoredValue();
						for (Object name : fieldMap.keySet()) {
							Object field = rows.get((Integer) fieldMap.get(name));
							value.setValue((String) name, field == null ? null : field.toString());
						}
						context.commit();
					}
				} catch (SqlException ex) {
					error = ex;
				}

				// A rowLimit of -1 means no limit. Once done is set, tokens only update the
				// nesting counters.
				if (rowLimit != -1 && rowCount == rowLimit) {
					done = true;

					/**
					 * Do not unwrap any further JSON
					 */
					depth = 0;
				}
			}
			break;

		case 2:
			depth = 1;
			break;

		case 4:
			if (pendingSkips < nesting) {
				depth = 1;
			}
		}
	}

	@Override
	public void onArray(int numberOfValues, String arrayName) {

	}

	@Override
	public void onFieldName(String fieldName) {

	}

	@Override
	public void onObjectName(String objectName) {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onFinish() {

	}

	private void writeValue(String stringValue) {
		try {
			// outIndex advances only on success. A failure is stored, and later callbacks return
			// at once.
			writer.setValue(outIndex, stringValue);
			++outIndex;
		} catch (SqlException ex) {
			error = ex;
		}
	}

}
