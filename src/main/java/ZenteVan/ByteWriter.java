/*
 * Receives a slice of a byte array, given by offset and length.
 */
package ZenteVan;

public interface ByteWriter {
   void write(byte[] buffer, int offset, int length);
}
