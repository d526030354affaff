/*
 * Marker interface that adds no members to ResultListener3.
 */
package ZenteVan;

public interface Marker2 extends ResultListener3 {
}
