/*
 * Row map kept in a TreeMap whose ordering comes from each key's compareKeys with the given key
 * order.
 */
package ZenteVan;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * A TreeMap-backed row map ordered by the given key order.
 */
class SortedRowMap<K extends QueryResult, V> extends TreeMap<K, V>
        implements KeyedRowMap<K, V> {

    public SortedRowMap(Block order) {

        super(new KeyComparator(order));
    }

    @Override
    public Collection<K> getKeys() {

        return super.keySet();
    }

    @Override
    public Collection<V> values() {

        return super.values();
    }

    static public class KeyComparator<K extends QueryResult> implements Comparator {

        private Block keyOrder;

        public KeyComparator(Block keyOrder) {

            this.keyOrder = keyOrder;
        }


        public int compareKeys(K k1, K k2) {


            // Two null keys compare equal, and a null first key sorts before a non-null one
            // because Integer.MIN_VALUE+1 is negative; a non-null first key always defers to its
            // own compareKeys.
            return (k1 == null)? ((k2 == null) ? 0 : Integer.MIN_VALUE+1):k1.compareKeys(k2, keyOrder);

        }


        @Override
        public int compare(Object k1, Object k2) {
           return compareKeys((K)k1, (K)k2);
        }
    }





}
