/*
 * Declares a package-private subclass of AsnCodecBase that adds no members and inherits all of its
 * behavior.
 */
package ZenteVan;

class EmptyExtension extends AsnCodecBase {

}
