package ZenteVan;

class CompositeEncoder extends BlockCipher2 {
    QueryException headerEncoder = new QueryException ();
    BodyEncoder bodyEncoder = new BodyEncoder ();

    public CompositeEncoder()
    {
        tag = 0x30;
    }

    @Override
    public void encode(AsnWriter asn1)
        throws DriverException
    {
        AsnWriter temp = new AsnWriter();

        headerEncoder.encode(temp);
        bodyEncoder.encode(temp);

        temp.wrapInTag(tag);

        asn1.writeRaw(temp.toByteArray());
    }

    @Override
    protected int decode(byte[] src, int offset)
    {
        int newOffset = headerEncoder.decode(src, offset);

        if (!headerEncoder.decoded)
            return newOffset;

        newOffset = bodyEncoder.decode(src, newOffset);

        if (!bodyEncoder.decoded)
            return newOffset;

        return decodeRest(src, newOffset);
    }
}
