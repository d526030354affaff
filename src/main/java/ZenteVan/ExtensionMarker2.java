/*
 * Marker interface with no methods; implementing it is its only effect.
 */
package ZenteVan;

public interface ExtensionMarker2 {
}
