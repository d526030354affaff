/*
 * Extends ExtensionMarker2 without adding members.
 */
package ZenteVan;

public interface ExtensionMarker extends ExtensionMarker2 {
	
}
