package ZenteVan;

/**
 * Plain holder for table and column metadata. Nothing is validated. Strings start null and flags
 * start false until set.
 */
public class TableMetadata2 {
	private String catalog;
	private String schema;
	private String tableName;
	private String tableType;
	private String columnName;
	/**
	 * primaryKey, autoIncrement and unique stay false unless a setter is called.
	 */
	private boolean primaryKey;
	/**
	 * dataType is kept as text, not as a numeric type code.
	 */
	private String dataType;
	private String typeName;
	/**
	 * columnSize and decimalDigits are stored as strings and never parsed here.
	 */
	private String columnSize;
	private String decimalDigits;
	private String remarks;
	private String defaultValue;
	private boolean autoIncrement;
	private boolean unique;
	/**
	 * comment is separate from remarks; setting one does not change the other.
	 */
	private String comment;

	// Getter for catalog
	public String getCatalog() {
		return catalog;
	}

	// Setter for catalog
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	// Getter for schema
	public String getSchema() {
		return schema;
	}

	// Setter for schema
	public void setSchema(String schema) {
		this.schema = schema;
	}

	// Getter for tableName
	public String getTableName() {
		return tableName;
	}

	// Setter for tableName
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	// Getter for table type
	public String getTableType() {
		return tableType;
	}

	// Setter for table type
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	// Getter for remarks
	public String getRemarks() {
		return remarks;
	}

	// Setter for remarks
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	// Getter for columnName
	public String getColumnName() {
		return columnName;
	}

	// Setter for columnName
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	// Setter for primaryKey
	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	// Getter for primaryKey
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	// Setter for dataType
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	// Getter for dataType
	public String getDataType() {
		return dataType;
	}

	// Setter for typeName
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	// Getter for typeName
	public String getTypeName() {
		return typeName;
	}

	// Setter for columnSize
	public void setColumnSize(String columnSize) {
		this.columnSize = columnSize;
	}

	// Getter for columnSize
	public String getColumnSize() {
		return columnSize;
	}

	// Setter for decimalDigits
	public void setDecimalDigits(String decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	// Getter for decimalDigits
	public String getDecimalDigits() {
		return decimalDigits;
	}

	// Setter for defaultValue
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	// Getter for defaultValue
	public String getDefaultValue() {
		return defaultValue;
	}

	// Setter for comment
	public void setComment(String comment) {
		this.comment = comment;
	}

	// Getter for autoIncrement
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	// Setter for autoIncrement
	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	// Getter for unique
	public boolean isUnique() {
		return unique;
	}

	// Setter for unique
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	// Getter for comment
	public String getComment() {
		return comment;
	}
}
