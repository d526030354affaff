/*
 * Encodes and decodes a header, body and trailer under tag 48: encode writes the three parts into
 * a temporary AsnWriter and wraps them under the tag, and decodeBody decodes them in that order.
 */
package ZenteVan;

class CompositeCodec extends BlockCipher2 {

    HeaderCodec2 headerCodec = new HeaderCodec2();

    BodyCodec bodyCodec = new BodyCodec();

    TrailerCodec trailerCodec;

    public CompositeCodec()
    {
        tag = 48;
        trailerCodec = new TrailerCodec();
    }

    public CompositeCodec(ByteWriter localWriter)
    {
        tag = 48;
        trailerCodec = new TrailerCodec(localWriter);
    }


    @Override
    public void encode(AsnWriter writer) throws DriverException
    {
        AsnWriter temp = new AsnWriter();

        headerCodec.encode(temp);
        bodyCodec.encode(temp);
        trailerCodec.encode(temp);

        temp.wrap(tag);
        writer.write(temp.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] istream, int offset)
    {
        // Each decode returns the new offset; if a part is not complete, the offset reached so far
        // is returned and the later parts wait for a later call.
        offset = headerCodec.decode(istream, offset);
        if (!headerCodec.complete) {
            return offset;
        }

        offset = bodyCodec.decode(istream, offset);
        if (!bodyCodec.complete) {
            return offset;
        }

        offset = trailerCodec.decode(istream, offset);
        if (!trailerCodec.complete) {
            return offset;
        }

        return decodeEnd(istream, offset);
    }

}
