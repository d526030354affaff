package ZenteVan;

/**
 * A marker interface.
 */
public interface Marker {

}
