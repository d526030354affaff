package ZenteVan;

/**
 * The items an operation of the script engine outputs, read one at a time as a result set
 * (ResultSetWrapper): hasMoreRows moves to the next item, currentRow gives it.
 */
public interface ItemResultSet extends Iterable<InsertedRow>
{
	/** The most items read (0: no limit). */
	public void setMaxRows(int maxRows) throws SqlException;

	/** The number of leading items skipped before the first one read. */
	public void setFirstRow(int firstRow) throws SqlException;

	/** The most items kept waiting to be read. */
	public void setFetchSize(int size) throws SqlException;

	/** Moves to the next item, waiting for it without limit; false when there is none. */
	public boolean hasMoreRows() throws SqlException;

	/** Moves to the next item, waiting up to timeout ms (negative: no limit); false when there is none. */
	public boolean hasMoreRows(int timeout) throws SqlException;

	/** The item moved to last. */
	public InsertedRow currentRow() throws SqlException;

	public void close() throws SqlException;

	public boolean isClosed();
}
