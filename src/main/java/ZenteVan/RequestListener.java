/*
 * Callback interface with five notifications: requests with an allowed flag, errors, status
 * changes, data values with type information, and row batches.
 */
package ZenteVan;

public interface RequestListener {
    void onRequest(String catalog, String schema, String command, String[] metadata, boolean allowed);

    void onError(String message);

    void onStatus(int status, String state, String message);

    void onData(byte[] data, String dataType, String targetType, String name, String originalName, String qualifier, boolean[] metadataFlag);

    void onBatch(String[] rows);
}
