package ZenteVan;

/**
 * A name and a value.
 */
public class NameValuePair
{
	/**
	 * The name.
	 */
	public String name;
	/**
	 * The value.
	 */
	public String value;
}
