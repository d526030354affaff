/*
 * Declares a package-private DerAlgorithmDecoder subclass that adds nothing of its own.
 */
package ZenteVan;

class DecoderAdapter extends DerAlgorithmDecoder {
}
