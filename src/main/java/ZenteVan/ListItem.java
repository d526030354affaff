package ZenteVan;

/**
 * An element of an IndexedList.
 */
class ListItem {
}
