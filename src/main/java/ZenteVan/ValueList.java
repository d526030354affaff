package ZenteVan;

import java.util.ArrayList;

/**
 * List of values; LongList reads them as longs.
 */
class ValueList {
  protected final ArrayList<Object> values = new ArrayList<Object>();
}
