package ZenteVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A set of items, each identified by a string key (getKey) and ordered by compare;
 * subclasses such as RecordComparator define both for their item type.
 */
public abstract class KeyedSet
  implements Comparator<Object>
{
  protected final ArrayList<Object> items;

  protected KeyedSet(Object[] initial)
  {
    this.items = new ArrayList<Object>(Arrays.asList(initial));
  }

  protected abstract String getKey(Object obj);

  public abstract int compare(Object obj1, Object obj2);
}
