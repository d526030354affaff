/*
 * Decodes a sequence made of a required octet string, then an optional UTF-8 text, then an
 * optional message. The message is read only when the text is present, and any absent part keeps
 * its default.
 */
package ZenteVan;

class ContentRecord {
    public byte[] data = SystemConstants.EMPTY_BYTES;
    public String text = null;
    public StringBytesMessage extra = null;
    public void readFrom(AsnReader decoder, int tag)
    {
        decoder.enterSequence(tag);
        data = decoder.readOctetString();

        if (decoder.hasNext()) // optional
        {
            text = decoder.readUtf8();
            if (decoder.hasNext()) // optional
            {
                extra = new StringBytesMessage();
                extra.readFrom(decoder);
            }
        }

        decoder.exitSequence();
    }
}
