/*
 * Abstract base for a connection that keeps a lazily created property table and declares accessors
 * for configuration, metadata, statements, result sets, readers and writers.
 */
package ZenteVan;

import java.util.Hashtable;

public abstract class ConnectionContext2 {

    /**
     * Stays null until the first setProperty, so both getProperty and clearProperties check for
     * null.
     */
    protected Hashtable<String, Object> properties = null;
    protected Hashtable<String, Object> sessionProperties;

    protected boolean connected;

    /**
     * Returns the stored value for the key, or null if none is set.
     */
    public Object getProperty(String key) {
        if (properties == null) return null;
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new Hashtable<String, Object>();
        }
        // Hashtable rejects null values, so setting null removes the key instead.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public void clearProperties() {
        if (properties != null) {
            properties.clear();
        }
    }

    public abstract TableMetadataSource getConfig();

    public abstract RowContext getMetadata();

    public abstract RowContext getDataTypes();

    public abstract Command2 getStatement();

    public abstract RowCursor getResultSet();

    public abstract ColumnMetadata2 openReader(BaseExpression binding) throws Exception;

    public abstract FunctionDef openWriter(FunctionCall binding) throws Exception;

    public abstract boolean isReadOnly();

    public abstract Hashtable<String, Object> getAllProperties();
}
