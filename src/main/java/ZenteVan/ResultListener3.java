package ZenteVan;

/**
 * Common base type of the result listener markers (Marker2, ProtocolHandler).
 */
public interface ResultListener3 {
}
