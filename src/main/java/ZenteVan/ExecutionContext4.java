package ZenteVan;

/**
 * The context an operation (Command) runs in: its input item (current), its output item
 * (stored, pushed by flush), the context's attributes, and other operations to call.
 */
public interface ExecutionContext4
{
	/** Runs the named operation with an empty input. */
	public void remove(String operation) throws SqlException;

	public void enterWith(Command collection, InsertedRow input) throws SqlException;

	public void enterWithMode(Command collection, InsertedRow input, ElementVisitor listener) throws SqlException;

	public void enter(Command collection) throws SqlException;

	public InsertedRow[] lookupAll(String query, InsertedRow item) throws SqlException;

	public InsertedRow[] lookupRange(String query, InsertedRow rangeFrom, InsertedRow rangeTo) throws SqlException;

	/** A new empty output item. */
	public InsertedRow newValue();

	/** A value of the input item. */
	public String getText(String name) throws SqlException;

	/** The field-th value of a name of the input item. */
	public String readTextAt(String name, int field) throws SqlException;

	/** The number of values of a name of the input item (name, name#2...). */
	public int getIndex(String name) throws SqlException;

	public InsertedRow getCurrentValue();

	public InsertedRow getEmptyValue();

	public InsertedRow getStoredValue();

	/** Pushes the output item and clears it. */
	public void flush() throws SqlException;

	/** Sets the title and description of the output item and pushes it. */
	public void putText(String title, String description) throws SqlException;

	/** Sets a value of the output item. */
	public void setText(String field, String value) throws SqlException;

	public Object getAttribute(String name);

	public Object readAttribute(String name) throws SqlException;

	public void setAttribute(String name, Object value) throws SqlException;

	/** Runs the operation and returns the items it pushed. */
	public InsertedRow[] fetchAll(Command collection, InsertedRow criteria) throws SqlException;

	public void define(String operation, InsertedRow inItem, ElementVisitor source, InsertedRow out1Item, InsertedRow out2Item) throws SqlException;

	/** A run of the operation over the input item, whose pushed items are read back as they come. */
	public InsertRequest resolve(Command collection, InsertedRow item) throws SqlException;

	public default String getString(String name) throws SqlException
	{
		return getText(name);
	}

	public default String getParameter(String name) throws SqlException
	{
		return getText(name);
	}

	public default Object getObject(String name)
	{
		return getAttribute(name);
	}

	public default void commit() throws SqlException
	{
		flush();
	}
}
