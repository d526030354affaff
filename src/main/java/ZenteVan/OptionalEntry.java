/*
 * Reads an ASN sequence of bytes, then an optional string and an optional nested
 * StringBytesMessage; each read happens only while elements remain, and absent parts stay null.
 */
package ZenteVan;

class OptionalEntry {
    public byte[] data = SystemConstants.EMPTY_BYTES;
    public String stringValue;
    public StringBytesMessage nested;

    // init
    {
        stringValue = null;
        nested = null;
    }

    public void readFrom(AsnReader reader) {
        reader.enterSequence();

        data = reader.readBytes();
        if (!reader.hasNext()) {
        } else {
            stringValue = reader.readString();

            if (!reader.hasNext()) {
            } else {
                nested = new StringBytesMessage();
                nested.readFrom(reader);
            }
        }

        reader.exitSequence();
    }
}
