package ZenteVan;

/**
 * One Name=Value pair of a property list read by PropertyParser.
 */
public class PropertyEntry
{
	/** The property's name as written. */
	public final String name;

	/** The property's value, unquoted ("" when none is written). */
	public final String value;

	public PropertyEntry(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
