/*
 * Holds three byte fields read from and written to an ASN.1 sequence of INTEGERs, in key, iv, mac
 * order.
 */
package ZenteVan;

class SecretBlob {
    public byte[] keyPart = null;
    public byte[] ivPart = null;
    public byte[] macPart = null;

    public void readFields(AsnReader r) {
        r.beginSequence();
        keyPart = r.readIntegerBytes();
        ivPart = r.readIntegerBytes();
        macPart = r.readIntegerBytes();
        if (r.hasMore()) {
            //Skip an optional trailing element
            r.readIntegerBytes();
        }
        r.endSequence();
    }

    public void writeFields(AsnBuilder b) {
        b.beginSequence();
        // Tag 2 is the ASN.1 INTEGER tag, which matches readIntegerBytes. The optional fourth
        // element is never written.
        b.writeTagged(2, keyPart);
        b.writeTagged(2, ivPart);
        b.writeTagged(2, macPart);
        b.endSequence();
    }
}
