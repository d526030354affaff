/*
 * Declares a writer that takes column values tagged with a type name, as strings, text, labels,
 * flag arrays or byte ranges, and binds an object to a string.
 */
package ZenteVan;

public interface ColumnWriter {
    void appendString(String typeName, int value, String str);

    void appendText(String typeName, int index, String text);

    void appendLabel(String typeName, int index, String label);

    void appendFlags(String typeName, int index, boolean[] flags);

    void appendBytes(String typeName, byte[] data, int off, int len);

    void appendRaw(String typeName, byte[] data, int off, int len);

    void bindValue(Object obj, String str);
}
