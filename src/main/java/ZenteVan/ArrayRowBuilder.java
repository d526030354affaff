package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Row builder of UnnestArrays=Data: each BigQuery row becomes one row per element of its arrays
 * (arrays of the same row side by side, the shorter ones padded with nulls; the row's other
 * values repeated on each). A row is read whole ({"f":[{"v":...}]} into maps and lists), then
 * laid out along the schema tree: its leaves, depth first, are the columns.
 */
class ArrayRowBuilder implements JsonTokenHandler {
	private FieldSchema schema;
	private ExecutionContext4 context;
	private HashMap fieldMap;
	private PageDownloadQueue queue;
	private ResultSink writer;
	private boolean emptyArraysAsNull = true;
	private int rowCount;
	private int rowLimit = -1;
	private boolean done;
	private SqlException error;

	/** Brackets open, the rows array itself counting as the first. */
	private int depth;
	private final ArrayList<Object> containers = new ArrayList<Object>();
	private final ArrayList<String> keys = new ArrayList<String>();

	/** The rows a part of the schema gives for its value; multi when they come from an array. */
	private static class Rows {
		final List<Object[]> rows = new ArrayList<Object[]>();
		boolean multi;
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
		if (queue != null && writer != null) {
			try {
				queue.release(writer);
				writer = null;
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
			emptyArraysAsNull = StringUtil.toBoolean(context.getText("EmptyArraysAsNull"), true);
		} catch (SqlException ex) {
			emptyArraysAsNull = true;
		}
	}

	@Override
	public void setFieldMap(HashMap map) {
		this.fieldMap = map;
	}

	// The flattened schema arrays: this builder walks the schema tree (setSchema) instead.
	@Override
	public void setSubtreeSizes(int[] positions) {
	}

	@Override
	public void setChildCounts(int[] counts) {
	}

	@Override
	public void setNullable(boolean[] nullable) {
	}

	@Override
	public void setColumns(String[] columns) {
	}

	@Override
	public void setFieldTypes(int[] fieldTypes) {
	}

	@Override
	public void setQueue(PageDownloadQueue queue) {
		this.queue = queue;
	}

	@Override
	public boolean isIdle() {
		return depth == 0;
	}

	@Override
	public void checkError() throws SqlException {
		if (error != null) {
			throw error;
		}
	}

	@Override
	public void onValue(String value) {
		if (depth > 1) {
			add(value);
		}
	}

	@Override
	public void onStartToken(String token) {
		if (token.equals("{") || token.equals("[")) {
			depth++;
			if (depth > 1) {
				containers.add(token.equals("{") ? new LinkedHashMap<String, Object>() : new ArrayList<Object>());
				keys.add(null);
			}
		} else if (!containers.isEmpty()) {
			keys.set(keys.size() - 1, token);
		}
	}

	@Override
	public void onEndToken(String token) {
		if (!token.equals("}") && !token.equals("]")) {
			return;
		}
		depth--;
		if (depth < 1 || containers.isEmpty()) {
			return;
		}
		Object done = containers.remove(containers.size() - 1);
		keys.remove(keys.size() - 1);
		if (containers.isEmpty()) {
			if (error == null && done instanceof LinkedHashMap) {
				row((LinkedHashMap) done);
			}
		} else {
			add(done);
		}
	}

	private void add(Object value) {
		Object top = containers.get(containers.size() - 1);
		if (top instanceof ArrayList) {
			((ArrayList<Object>) top).add(value);
		} else {
			((LinkedHashMap<String, Object>) top).put(keys.get(keys.size() - 1), value);
		}
	}

	/** Lays out one BigQuery row as the rows it unnests to. */
	private void row(LinkedHashMap value) {
		if (done) {
			return;
		}
		Rows rows = record(schema, value);
		try {
			for (Object[] row : rows.rows) {
				if (queue == null) {
					InsertedRow item = context.getStoredValue();
					for (Object name : fieldMap.keySet()) {
						int ordinal = ((Integer) fieldMap.get(name)).intValue();
						Object field = ordinal < row.length ? row[ordinal] : null;
						item.setValue((String) name, field == null ? null : field.toString());
					}
					context.commit();
				} else {
					if (writer == null) {
						writer = queue.acquire();
					} else if (writer.isFull()) {
						queue.release(writer);
						context.commit();
						writer = queue.acquire();
					}
					writer.startRow();
					for (int i = 0; i < row.length; i++) {
						writer.setValue(i, row[i]);
					}
				}
				++rowCount;
				if (rowLimit != -1 && rowCount >= rowLimit) {
					done = true;
					return;
				}
			}
		} catch (SqlException ex) {
			error = ex;
		}
	}

	private static boolean isLeaf(FieldSchema node) {
		return node.getFirstChild() == null || node.isRepeated();
	}

	private static int leafCount(FieldSchema node) {
		if (isLeaf(node)) {
			return 1;
		}
		int count = 0;
		for (FieldSchema child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			count += leafCount(child);
		}
		return count;
	}

	/** The rows of a field's value (v of a cell). */
	private Rows field(FieldSchema node, Object value) {
		Rows result = new Rows();
		boolean array = "REPEATED".equalsIgnoreCase(node.getMode()) && value instanceof List;
		if (isLeaf(node)) {
			if (node.isRepeated() || value instanceof LinkedHashMap) {
				// kept whole, as JSON text
				String json = value == null ? null : toJson(node, value, array);
				result.rows.add(new Object[]{emptyArraysAsNull && "[]".equals(json) ? null : json});
			} else if (array) {
				for (Object element : (List) value) {
					result.rows.add(new Object[]{scalar(node, cell(element))});
				}
				result.multi = true;
			} else {
				result.rows.add(new Object[]{scalar(node, value)});
			}
		} else if (array) {
			for (Object element : (List) value) {
				result.rows.addAll(record(node, cell(element)).rows);
			}
			result.multi = true;
		} else {
			return record(node, value);
		}
		if (result.rows.isEmpty()) {
			result.rows.add(new Object[leafCount(node)]);
		}
		return result;
	}

	/** The rows of a record ({"f":[cells]}), its fields side by side. */
	private Rows record(FieldSchema node, Object value) {
		List cells = value instanceof LinkedHashMap && ((LinkedHashMap) value).get("f") instanceof List
				? (List) ((LinkedHashMap) value).get("f") : null;
		ArrayList<Rows> parts = new ArrayList<Rows>();
		int count = 1;
		int width = 0;
		int i = 0;
		for (FieldSchema child = node.getFirstChild(); child != null; child = child.getNextSibling(), i++) {
			Rows part = field(child, cells != null && i < cells.size() ? cell(cells.get(i)) : null);
			parts.add(part);
			width += leafCount(child);
			if (part.multi) {
				count = Math.max(count, part.rows.size());
			}
		}
		Rows result = new Rows();
		for (Rows part : parts) {
			result.multi |= part.multi;
		}
		for (int r = 0; r < count; r++) {
			Object[] row = new Object[width];
			int at = 0;
			int p = 0;
			for (FieldSchema child = node.getFirstChild(); child != null; child = child.getNextSibling(), p++) {
				Rows part = parts.get(p);
				Object[] values = part.multi ? (r < part.rows.size() ? part.rows.get(r) : null) : part.rows.get(0);
				int n = leafCount(child);
				if (values != null) {
					System.arraycopy(values, 0, row, at, n);
				}
				at += n;
			}
			result.rows.add(row);
		}
		return result;
	}

	/** The v of a cell {"v":...}. */
	private static Object cell(Object cell) {
		return cell instanceof LinkedHashMap ? ((LinkedHashMap) cell).get("v") : cell;
	}

	private static String scalar(FieldSchema node, Object value) {
		if (!(value instanceof String)) {
			return value == null ? null : toJson(node, value, false);
		}
		String text = JsonRowBuilder.stripQuotes((String) value);
		if (text == null) {
			return null;
		}
		text = StringUtil.unescape(text, false);
		if (node.getType() != null && ConnectorCommand.getTypeCode(node.getType()) == 1) {
			text = TemporalFormat.normalizeTimestamp(text);
		}
		return text;
	}

	/** A value in plain JSON: records as objects named by the schema, arrays without their cells. */
	private static String toJson(FieldSchema node, Object value, boolean array) {
		StringBuilder sb = new StringBuilder();
		writeJson(node, value, array, sb);
		return sb.toString();
	}

	private static void writeJson(FieldSchema node, Object value, boolean array, StringBuilder sb) {
		if (value == null) {
			sb.append("null");
		} else if (array && value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object element : (List) value) {
				sb.append(first ? "" : ",");
				first = false;
				writeJson(node, cell(element), false, sb);
			}
			sb.append(']');
		} else if (value instanceof LinkedHashMap) {
			Object f = ((LinkedHashMap) value).get("f");
			List cells = f instanceof List ? (List) f : new ArrayList();
			sb.append('{');
			int i = 0;
			for (FieldSchema child = node.getFirstChild(); child != null && i < cells.size(); child = child.getNextSibling(), i++) {
				sb.append(i > 0 ? "," : "");
				StringUtil.appendQuoted(child.getName(), true, sb);
				sb.append(':');
				writeJson(child, cell(cells.get(i)), "REPEATED".equalsIgnoreCase(child.getMode()), sb);
			}
			sb.append('}');
		} else if (value instanceof List) {
			writeJson(node, value, true, sb);
		} else {
			sb.append(value);
		}
	}

	// Events of other parse models: nothing to do for rows read whole.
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
}
