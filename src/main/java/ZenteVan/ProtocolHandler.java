/*
 * Adds no members of its own to ResultListener3.
 */
package ZenteVan;

public interface ProtocolHandler extends ResultListener3 {
}
