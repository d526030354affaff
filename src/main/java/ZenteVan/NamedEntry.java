package ZenteVan;

/**
 * One name-to-data-source entry of an EntryRegistry2.
 */
final class NamedEntry {
    public String name;
    public EntryValue value;
}
