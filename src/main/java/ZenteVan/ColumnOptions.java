package ZenteVan;

/** Which columns of a table a listing keeps. */
public class ColumnOptions
{
	/** Leave out the read-only columns. */
	public boolean ignoreReadOnly;

	/** Keep the hidden (pseudo) columns too. */
	public boolean includeHidden;

	/** Only the names of the columns are needed. */
	public boolean columnNames;

	/** Keep the child columns of a record (name.child). */
	public boolean childColumns;
}
