package ZenteVan;

/**
 * Codec with tag number 22.
 */
class FixedTypeSpec extends AsnCodecBase {
    /**
     * Creates a new instance.
     */
    public FixedTypeSpec() {
        // Sets the inherited tag so this codec reports tag 22.
        tag = 22;
    }
}
