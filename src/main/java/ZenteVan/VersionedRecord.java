/*
 * Decodes an ASN.1 sequence of a version integer, a header element and a body section, in that
 * order.
 */
package ZenteVan;

class VersionedRecord {
    public int version = 0;
    public AsnElement header = new AsnElement();
    public SectionFile body = new SectionFile(49);

    public void decode(AsnReader r) {
        r.beginSequence();
        version = r.readInteger();
        header.readFrom(r);
        body.readFrom(r);
        r.endSequence();
    }
}
