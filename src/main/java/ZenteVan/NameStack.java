/*
 * Stack of names, each paired with a count held in a parallel array; push resets the new top's
 * count to zero.
 */
package ZenteVan;

class NameStack {

  public void push(String name) {
    // When full, both arrays double together, for example from 16 to 32, copying only live
    // entries.
    if (size == capacity) {
      capacity *= 2;

      String[] new_names = new String[capacity];
      System.arraycopy(names, 0, new_names, 0, size);
      names = new_names;

      int[] new_offsets = new int[capacity];
      System.arraycopy(counts, 0, new_offsets, 0, size);
      counts = new_offsets;
    }

    names[size++] = name;
    counts[size - 1] = 0;
  }

  public void pop() {
    // Only shrinks size; peek or count calls on an empty stack throw.
    size--;
  }

  public void setMarker(int m) {
    marker = m;
  }

  public String peek() {
    return names[size - 1];
  }

  public void setTopCount(int count) {
    counts[size - 1] = count;
  }

  public void incrementTopCount() {
    ++counts[size - 1];
  }

  public int getSize() {
    return size;
  }

  private String[] names = new String[16];
  private int[] counts = new int[16];

  private int capacity = 16;
  private int size = 0;
  private int marker = 0;
}
