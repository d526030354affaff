package ZenteVan;

/**
 * An element of a RecordComparator (a keyed set of rules).
 */
public class Rule
{
}
