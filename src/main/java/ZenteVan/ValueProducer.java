/*
 * Declares one operation that produces a TickSource from a Namespace and may throw.
 */
package ZenteVan;

interface ValueProducer {

	TickSource produce(Namespace ns) throws Exception;

}
