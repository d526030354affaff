package ZenteVan;

import java.sql.Types;
import java.util.Comparator;
import java.util.TreeMap;

/// Set of query values kept in sorted order as the keys of a `TreeMap`; empty values sort first.  The map itself is
/// also a `QueryResult` that counts as empty when it holds no keys.
class KeySortedMap extends TreeMap<QueryResult, Object> implements QueryResult {
  // Shared placeholder stored as the value of every key.
  private static Object PRESENT_VALUE = new Object();

  private int keyType;

  private Block context;

  public KeySortedMap(int typeCode, Block context) {
    super(new KeyComparator(context));
    this.keyType = typeCode;
    this.context = context;
  }

  /// Returns `true` if this map already contains `key`.  For type code 12 a non-empty value is looked up by its
  /// formatted text.
  public boolean containsEntry(QueryResult key) {
    // Non-empty VARCHAR keys are compared by formatted text, so values that format to the same
    // text count as one key.
    if (keyType == Types.VARCHAR && !key.hasNoEntries()) {
      key = new ScaledValue(context.getFormatter(false).format(key.getValue()));
    }
    return containsKey(key);
  }

  /// Adds `key` and returns `true` when it is not yet contained, otherwise returns `false`.
  public boolean addIfAbsent(QueryResult key) {
    if (containsEntry(key)) {
      return false;
    }
    // Stored in the same formatted form used for the lookup above, so later lookups match it.
    if (keyType == Types.VARCHAR && !key.hasNoEntries()) {
      key = new ScaledValue(context.getFormatter(false).format(key.getValue()));
    }
    put(key, PRESENT_VALUE);
    return true;
  }

  /// Always returns 0.
  @Override
  public int compareKeys(QueryResult result, Block valueFactory) {
    // Serves only the map's role as a QueryResult; key ordering uses KeyComparator instead.
    return 0;
  }

  /// Always returns `null`.
  @Override
  public Object getValue() {
    return null;
  }

  @Override
  public void setValue(Object value) {

  }

  @Override
  public void update(Object value) {

  }

  ///@return always -99.
  @Override
  public int getScale() {
    return -99;
  }

  /// @return `true` when there are no keys in this map.
  @Override
  public boolean hasNoEntries() {
    return (size() == 0);
  }

/*
 ****************************************************************************************************************** B ***
 ** Comparator implementation
 ********************************************************************************************************************/

  /// Comparator for the sorted keys.
  public static class KeyComparator implements Comparator {
    private Block context;
    public KeyComparator(Block context) {
      this.context = context;
    }

    public int compareNullsFirst(QueryResult value1, QueryResult value2) {
      // Empty keys compare equal, so the map holds at most one of them. MIN_VALUE + 1 stays
      // negatable without overflow.
      return (value1.hasNoEntries() ? value2.hasNoEntries() ? 0 : Integer.MIN_VALUE + 1 :
        value2.hasNoEntries() ? Integer.MAX_VALUE : value1.compareKeys(value2, context));
    }

    /// Compares two keys, sorting empty values before everything else.
    @Override
    public int compare(Object left, Object right) {
      return compareNullsFirst((QueryResult)left, (QueryResult)right);
    }
  }

  @Override
  public int getTypeCode() {
    return DataType.KEY_SET.descriptor.getCode();
  }

}
