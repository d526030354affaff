/*
 * Marker interface that adds no members to DataSource2.
 */
package ZenteVan;

public interface ExecutionContext3 extends DataSource2{
}
