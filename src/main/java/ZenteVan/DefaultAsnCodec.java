/*
 * Concrete AsnCodecBase with no members of its own; all its behavior is inherited.
 */
package ZenteVan;

class DefaultAsnCodec extends AsnCodecBase {}
