package ZenteVan;

/**
 * A page of downloaded rows, as the reading side sees it.
 */
public interface Page extends OutputTarget {
	int getColumnCount();

	String[] getColumnNames();

	/** The value of a column (by ordinal) in a row of the page. */
	Object getValue(int row, int column);

	/** The value of a column (by name, any case) in a row of the page; null for an unknown column. */
	Object getValue(int row, String column);
}
