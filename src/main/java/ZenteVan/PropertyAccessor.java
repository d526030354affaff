package ZenteVan;

import java.util.Vector;

/**
 * A script item whose values come from elsewhere (e.g. _connection, the connection's settings):
 * its name, its value names, and reading and setting a value.
 */
public interface PropertyAccessor
{
	/** The item's name, e.g. "_connection". */
	public String getName();

	/** The values of a name, or null when it has none. */
	public Vector getValues(String name);

	/** Sets a value; returns the value set, or null when the name cannot be set. */
	public String setValue(String name, String value);

	/** The names of the values. */
	public String[] getNames();
}
