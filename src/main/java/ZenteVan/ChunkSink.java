/*
 * Takes byte ranges through write and is told by finish that no more data follows; both calls may
 * throw.
 */
package ZenteVan;

public interface ChunkSink {
   void write(byte[] buffer, int offset, int length) throws Exception;

   void finish() throws Exception;
}
