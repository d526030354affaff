/*
 * Declares a package-private subclass of FailureReason with no members of its own.
 */
package ZenteVan;

class NodeBase extends FailureReason {

}
