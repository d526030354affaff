package ZenteVan;

/**
 * The source an EDI formatter reads its segments from (AbstractFormatter.parseToken); the XML
 * formatters take their input as text instead and do not read from it.
 */
public interface TokenSource {
}
