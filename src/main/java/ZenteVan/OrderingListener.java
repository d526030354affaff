/*
 * Declares no methods of its own and only extends JsonDocumentListener.
 */
package ZenteVan;

public interface OrderingListener  extends JsonDocumentListener  {}
