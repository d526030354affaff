package ZenteVan;

import java.util.Collection;

/**
 * A map of rows by their key (SortedRowMap): the keys and the rows it holds.
 */
interface KeyedRowMap<K, V> {

    Collection<K> getKeys();

    Collection<V> values();
}
