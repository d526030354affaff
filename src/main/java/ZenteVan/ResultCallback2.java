package ZenteVan;

/**
 * Receives results pushed by the caller: properties, table listings and BLOB reads.
 */
public interface ResultCallback2 {
    /**
     * Receives a named property value.
     * @param key Name of the property
     * @param value Value of the property
     */
    void onProperty(String key, String value);

    /**
     * Receives information about a set of tables.
     */
    void onTableInfo(String catalog, String schema, String tableName, int[] types, String[] tables, String[] typeNames, String[] remarks);

    /**
     * Receives information about a BLOB field read.
     */
    void onBlobRead(String catalog, byte[] fileInfo, String tableName, String columnName, String cloudType, boolean[] result);
}
