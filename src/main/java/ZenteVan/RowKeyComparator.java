package ZenteVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of metadata rows kept in key order. Subclasses say how two rows compare and what the
 * key parts of a row are (by the name of the part, or the row's default key).
 */
public abstract class RowKeyComparator implements Comparator<Object> {
  /** The rows, in key order. */
  protected final List<Object> a;

  protected RowKeyComparator(Object[] rows) {
    this.a = new ArrayList<Object>(Arrays.asList(rows));
    Collections.sort(this.a, this);
  }

  /** The key part of the row named by pkDesignation (e.g. "TableName"). */
  protected abstract String a(Object row, String pkDesignation);

  /** The default key of the row, or null when it has none. */
  protected abstract String a(Object row);

  /** Adds a row at its place in key order. */
  public void add(Object row) {
    int index = Collections.binarySearch(a, row, this);
    a.add(index < 0 ? -index - 1 : index, row);
  }

  /** The rows whose key part named pkDesignation equals value (ignoring case). */
  public List<Object> find(String pkDesignation, String value) {
    List<Object> found = new ArrayList<Object>();
    for (Object row : a) {
      if (sameKey(a(row, pkDesignation), value)) {
        found.add(row);
      }
    }
    return found;
  }

  /** The row whose default key equals key (ignoring case), or null. */
  public Object findByKey(String key) {
    for (Object row : a) {
      String rowKey = a(row);
      if (rowKey != null && sameKey(rowKey, key)) {
        return row;
      }
    }
    return null;
  }

  private static boolean sameKey(String l, String r) {
    return l == null ? r == null : l.equalsIgnoreCase(r);
  }

  /** Compares two key parts: nulls first, then ignoring case, then by case. */
  protected int e(String l, String r) {
    if (l == null) {
      return r == null ? 0 : -1;
    }
    if (r == null) {
      return 1;
    }
    int result = l.compareToIgnoreCase(r);
    return result != 0 ? result : l.compareTo(r);
  }
}
