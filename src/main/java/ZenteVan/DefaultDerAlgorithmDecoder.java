/*
 * Concrete subclass of DerAlgorithmDecoder that inherits all its behaviour unchanged.
 */
package ZenteVan;

class DefaultDerAlgorithmDecoder extends DerAlgorithmDecoder
{
}
