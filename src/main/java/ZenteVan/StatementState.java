package ZenteVan;

/**
 * Internal class holding the values needed to re-parameterize a statement.
 * The kind of values held is given by the state.
 */
class StatementState {

	private StatementOwner owner;
	private Object bindValue;
	/**
	 * 0 until a setter runs; then 1 indexed target, 2 range target, 3 position and text, 4 table
	 * name, 5 named target. Setters do not clear fields of an earlier state, so only the fields of
	 * the current state are meaningful.
	 */
	private int state;
	private String name;
	private String tableName;
	private String alias;
	private int[] indexes;
	private int startIndex;
	private int endIndex;
	private int position;
	private String text;
	
	/**
	 * Initializes a new StatementState object.
	 * @param owner the owner supplying the bind source.
	 */
	StatementState(StatementOwner owner) {
		this.owner = owner;
		// The owner's bindSource is read once here; reassigning that field later does not change
		// this state.
		this.bindValue = owner.bindSource;
	}
	
	/**
	 * Sets a column expression with placeholder indexes.
	 * @param name The name of the column.
	 * @param tableName The name of the table the column is a member of.
	 * @param alias The alias of the table the column is a member of.
	 * @param indexes The placeholder indexes.
	 */
	void setIndexedTarget(String name, String tableName, String alias, int[] indexes) {
		this.state = 1;
		this.name = name;
		this.tableName = tableName;
		this.alias = alias;
		this.indexes = indexes;
	}

	/**
	 * Sets a column expression and an index range.
	 * @param name The name of the column.
	 * @param tableName The name of the table the column is a member of.
	 * @param alias The alias of the table the column is a member of.
	 * @param startIndex The first index of the range.
	 * @param endIndex The last index of the range.
	 */
	void setRangeTarget(String name, String tableName, String alias, int startIndex, int endIndex) {
		this.state = 2;
		this.name = name;
		this.tableName = tableName;
		this.alias = alias;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * Sets a position and text.
	 * @param position The position of the text.
	 * @param text The text.
	 */
	void setPositionText(int position, String text) {
		this.state = 3;
		this.position = position;
		this.text = text;
	}
	
	/**
	 * Sets the table name.
	 * @param name The name of the table.
	 */
	void setTableName(String name) {
		this.state = 4;
		this.tableName = name;
	}

	/**
	 * Sets a column expression without any indexing.
	 * @param name The name of the column.
	 * @param tableName The name of the table the column is a member of.
	 * @param alias The alias of the table the column is a member of.
	 */
	void setNamedTarget(String name, String tableName, String alias) {
		this.state = 5;
		this.name = name;
		this.tableName = tableName;
		this.alias = alias;
	}
	
	/**
	 * Not initialized.
	 * @return true if is unset
	 */
	boolean isUnset() {
		// An int field defaults to 0, so this holds until the first setter is called.
		return state == 0;
	}
}
