/*
 * Decodes an ASN.1 choice into one of two fields and leaves the other null.
 */
package ZenteVan;

class ChoiceField {

    public TaggedSequence sequence;
    public byte[] taggedBytes;

    public ChoiceField() {
        sequence = null;
        taggedBytes = null;
    }

    public void decode(AsnReader r) {
        // Tag 128 selects the raw octet-string form; any other tag is decoded as a TaggedSequence.
        if (r.peekTag() == 128)
            taggedBytes = r.readOctetString();
        else {
            sequence = new TaggedSequence();
            sequence.decode(r);
        }
    }
}
