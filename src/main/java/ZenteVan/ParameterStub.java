/*
 * Adds nothing to AsnCodecBase and inherits its behavior unchanged.
 */
package ZenteVan;

class ParameterStub extends AsnCodecBase {
}
