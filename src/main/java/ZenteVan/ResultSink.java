package ZenteVan;

/**
 * put shows the row order: startRow first, then setValue by zero-based column index.
 */
public interface ResultSink extends OutputTarget 
{
	void startRow() throws SqlException;
	void setValue(int pvColumnIndex, Object pvValue) throws SqlException;
	void writeAt(int pvRowIndex, int pvColumnIndex, Object pvValue) throws SqlException;
	boolean isFull();
	void close();

	/** Writes a value as a row of its own, in its first column. */
	default void put(Object value) throws SqlException
	{
		startRow();
		setValue(0, value);
	}
}
