/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package ZenteVan;

public interface Marker3
{

}
