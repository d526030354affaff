package ZenteVan;

/**
 * Marks the objects that serve as a source of query data (execution contexts, query context
 * holders).
 */
public interface DataSource2 {
}
