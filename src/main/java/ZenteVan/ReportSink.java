package ZenteVan;

/**
 * Receives report output: text, numeric codes with messages or segment and element ids, flag
 * arrays, and binary blobs.
 */
public interface ReportSink {

    void writeText(String text);

    void reportCodeDetail(int code, String segmentId, String elementId);

    void reportCode(int status, String message);

    void reportFlags(String message, boolean[] flags);

    void writeBlob(byte[] data, String name, String rule, String unit,
                   boolean[] flags);
}
