/*
 * Accepts binary blobs described by strings and flags, and plain text entries.
 */
package ZenteVan;

public interface BlobSink {

    void writeBlob(byte[] data, String kind, String pattern, String seed, boolean[] tally);

    void writeText(String entry);
}
