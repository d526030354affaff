package ZenteVan;

/**
 * A table of connection property descriptions: a flat array with 19 consecutive entries per
 * property, the first of which is the property's name and the fourth its default value.
 */
public interface ConnectionPropertySource {

	/**
	 * @return the property table, 19 entries per property.
	 */
	String[] getProperties();
}
