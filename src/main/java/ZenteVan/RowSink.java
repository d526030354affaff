/*
 * Contract for an indexed store of string entries: clear, add, remove, size.
 */
package ZenteVan;

public interface RowSink {
  void clear();

  void addEntry(int index, String value); 

  void removeEntry(int index); 

  int size(); 
}
