/*
 * Marker interface that adds no members beyond those of DataSource2.
 */
package ZenteVan;

public interface QueryContextHolder extends DataSource2 {
}
