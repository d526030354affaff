/*
 * Callbacks for column metadata, column names, null flags, row indexes and blob values of a
 * result.
 */
package ZenteVan;

public interface ResultListener {
   void onColumnNulls(int index, boolean[] flags);

   void onRowIndex(int index);

   void onColumnMetadata(String name, int type, int size, String typeName, boolean[] flags);

   void onColumnNames(String[] names, boolean[] flags);

   void onBlob(byte[] data, String name, long length, int index);
}
