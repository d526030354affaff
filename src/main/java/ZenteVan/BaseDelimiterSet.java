package ZenteVan;

/**
 * Cloneable base of the driver's small value and settings records
 * (SessionState, StringPair, LinkedBlock, ...): their clone() is a field copy.
 */
public class BaseDelimiterSet implements Cloneable
{
}
