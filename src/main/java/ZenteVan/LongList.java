/*
 * Reads the ValueList entry at an index as a Long and unboxes it.
 */
package ZenteVan;

class LongList extends ValueList {
  public long getLong(int index) {
    return ((Long) values.get(index)).longValue();
  }
}
