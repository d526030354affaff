/*
 * Maps result columns for a context listener: on init it reads options from the root log target,
 * builds a label-to-column map, and resolves the requested column list against it. Column info
 * comes either from a comma-separated private option or from the output columns of the current
 * operation, and the operation found in that second case also decides the restricted flag. All map
 * keys are lowercased labels, so lookups must pass lowercase text. Static helpers normalize date
 * and boolean values to text and test an operation for a wildcard input column.
 */
package ZenteVan;

import java.util.Hashtable;
import java.util.Vector;

abstract class ColumnMappingBase implements ContextListener {

	// Map of column name -> column info
	protected Hashtable columnInfoMap = new Hashtable();

	/**
	 * Lowercased labels in load order; a label seen twice is listed twice here but keeps only its
	 * last ColumnInfo in columnInfoMap.
	 */
	protected Vector columnNames = new Vector();

	/**
	 * Taken from the first onInit call only; later calls keep reading options from this same node.
	 */
	protected LogTarget rootNode = null;
	/**
	 * True only when the caller selected no columns and the current operation has a "*" input
	 * column.
	 */
	protected boolean restricted = false;
	/**
	 * Keyed by lowercased resolved column name; the value is the select entry as the caller wrote
	 * it.
	 */
	protected Hashtable selectedColumns = new Hashtable();
	protected boolean restrictColumns = true;
	protected Operation currentOperation = null;

	@Override
	public void onInit(ExecutionContext5 context, LogTarget target) throws SqlException {
		if (this.rootNode == null) {
			this.rootNode = target;
		}

		// Reset on every init; it stays true only when the restrictcolumns option parses as true,
		// with a missing or unparseable value counting as false.
		this.restrictColumns = true;
		if (StringUtil.toBoolean(this.rootNode.getRawValue("odata:restrictcolumns"), false)) {
			this.loadColumnInfo(context);
		} else {
			this.restrictColumns = false;
		}
		if (this.restrictColumns) {
			// Read selected columns
			String select = this.rootNode.getValue("odata:select", true);
			if (!StringUtil.isEmpty(select)) {
				String[] columns = StringUtil.split(select, true);
				for (int i = 0; i < columns.length; i++) {
					// Entries are lowercased before lookup because columnInfoMap keys are
					// lowercase; an unmapped entry falls back to itself, so selecting "Amt" with
					// amt mapped to amount stores amount -> "Amt", while an unknown "Qty" stores
					// qty -> "Qty".
					String cname = this.getColumnName(columns[i].toLowerCase());
					if (StringUtil.isEmpty(cname)) {
						cname = columns[i];
					}
					this.selectedColumns.put(cname.toLowerCase(), columns[i]);
				}
			}

			this.restricted = this.selectedColumns.size() <= 0 && ColumnMappingBase.hasWildcardColumn(this.currentOperation);
		}

	}

	/**
	 * Fills columnInfoMap and columnNames from priv:columninfo when present, otherwise from the
	 * current operation's output columns; only the second path sets currentOperation.
	 */
	private void loadColumnInfo(ExecutionContext5 context) {
		String mappingInfo = this.rootNode.getValue("priv:columninfo", true);
		if (!StringUtil.isEmpty(mappingInfo)) {
			String[] mappings = StringUtil.split(mappingInfo, ',');
			for (int i = 0; i < mappings.length; i++) {
				// Each entry needs three '@'-separated parts, label@name@type:
				// "Amt@amount@decimal" stores key "amt" with name "amount" and type "decimal".
				String[] alias = StringUtil.split(mappings[i], '@');
				this.columnNames.add(alias[0].toLowerCase());
				this.columnInfoMap.put(alias[0].toLowerCase(), new ColumnInfo(alias[1], alias[2]));
			}
		} else {
			// The operation on top of the frame stack wins; the _opname lookup is used only when
			// the stack is empty.
			if (context.state.frames.size() > 0) {
				OperationFrame frame = (OperationFrame) context.state.frames.peek();
				if (frame != null) {
					this.currentOperation = frame.getOperation();
				}
			} else {
				String opName = this.rootNode.getValue("_opname", false);
				if (opName != null) {
					this.currentOperation = (Operation) context.state.operationsByName.get(opName);
				}
			}
			if (this.currentOperation != null && this.currentOperation.outputColumns.size() > 0) {
				for (int i = 0; i < this.currentOperation.outputColumns.size(); i++) {
					PropertyInfo prop = (PropertyInfo) this.currentOperation.outputColumns.get(i);
					String label = prop.name;
					String name = prop.alias;
					// A property without an alias maps its label to itself as the column name.
					if (StringUtil.isEmpty(name)) {
						name = label;
					}
					String type = prop.typeName;
					this.columnNames.add(label.toLowerCase());
					this.columnInfoMap.put(label.toLowerCase(), new ColumnInfo(name, type));
				}
			}
		}
	}

	protected Vector getColumnNames() {
		return this.columnNames;
	}
	
	/**
	 * Returns "" rather than null for an empty or unknown label, which onInit relies on to fall
	 * back to the raw select entry.
	 */
	protected String getColumnName(String columnLabel) {
		if (!StringUtil.isEmpty(columnLabel) && this.columnInfoMap.containsKey(columnLabel)) {
			return ((ColumnInfo) this.columnInfoMap.get(columnLabel)).columnName;
		}
		return "";
	}

	protected String getColumnType(String columnLabel) {
		if (!StringUtil.isEmpty(columnLabel) && this.columnInfoMap.containsKey(columnLabel)) {
			return ((ColumnInfo) this.columnInfoMap.get(columnLabel)).columnType;
		}
		return "";
	}

	public class ColumnInfo {

		public String columnName = null;
		public String columnType = null;

		public ColumnInfo(String columnName, String columnType) {
			this.columnName = columnName;
			this.columnType = columnType;
		}
	}

	/**
	 * Same as formatValueWithPattern with the fixed ISO-style timestamp pattern.
	 */
	public static String formatValue(String value, String type) throws SqlException {
		return formatValueWithPattern(value, type, "yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
	}

	public static String formatValueWithPattern(String value, String type, String pattern) throws SqlException {
		// Type names match case-insensitively; any type other than Date, datetime or Boolean
		// returns the value unchanged.
		if (StringUtil.equalsIgnoreCase(type, "Date")
				|| StringUtil.equalsIgnoreCase(type, "datetime")) {
			DateTimeValue dt = DateTimeValue.parse(value);
			value = dt.format(pattern);
		} else if (StringUtil.equalsIgnoreCase(type, "Boolean")) {
			// Text that does not parse as a boolean becomes "false".
			boolean booleanValue = StringUtil.parseBoolean(value, false);
			value = (booleanValue) ? "true" : "false";
		}
		return value;
	}

	/**
	 * Returns false for a null operation; otherwise checks input column names for an exact "*".
	 */
	public static boolean hasWildcardColumn(Operation op) {
		if (op == null) {
			return false;
		}
		for (int i=0;i<op.inputColumns.size();i++) {
			if (((PropertyInfo) op.inputColumns.get(i)).name.equals("*")) {
				return true;
			}
		}
		return false;
	}
}
