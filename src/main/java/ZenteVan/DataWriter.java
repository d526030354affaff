/*
 * Declares a sink that writes a header, raw bytes, and a frame built from numeric and string
 * fields.
 */
package ZenteVan;

public interface DataWriter {

    void writeHeader(int n, String type);

    void writeData(byte[] data);

    void writeFrame(int n1, String type1, int n2, String type2, String type3, String type4, int n3);
}
