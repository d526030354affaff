/*
 * Subinterface of Marker that adds nothing beyond what Marker declares.
 */
package ZenteVan;

public interface ExtendedMarker extends Marker {
}
