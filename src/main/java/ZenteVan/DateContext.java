package ZenteVan;

/**
 * The settings of the connection the query engine works on: its connection properties, its
 * current catalog and schema, and the converter that writes date values as SQL literal text.
 */
public interface DateContext {
    String getProperty(String name);

    boolean getBoolean(String name, boolean defaultValue);

    String getCatalog();

    String getSchema();

    /** Writes date-time values as the text of the connection's date literals. */
    DateValueConverter getDateConverter();
}
