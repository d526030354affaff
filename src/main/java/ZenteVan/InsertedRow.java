package ZenteVan;

import java.util.Map;

/**
 * An item of name/value pairs that an operation reads or writes: its input, its output, or one
 * of the items another operation pushed. A name may hold several values (0-based).
 */
public interface InsertedRow
{
	/** The value, or null. */
	public String getValue(String name);

	/** The index-th value of the name, or null. */
	public String getValueAt(String name, int index);

	/** The number of values of the name. */
	public int getValueCount(String name);

	public int getInt(String name) throws SqlException;

	public void setValue(String name, String value) throws SqlException;

	/** Removes the names that match the pattern ("*" all). */
	public void remove(String pattern) throws SqlException;

	/** True when no name has more than one value. */
	public boolean isSingleValued();

	/** The names, each once. */
	public String[] getNames();

	/** The names and values. */
	public Map getMap();
}
