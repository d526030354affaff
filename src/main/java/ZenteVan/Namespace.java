package ZenteVan;

/**
 * The namespace a ValueProducer produces its value for.
 */
interface Namespace {
}
