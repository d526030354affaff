package ZenteVan;

class CompositeEncoder extends BlockCipher2 {
    QueryException headerEncoder = new QueryException ();
    BlockCipher2 bodyEncoder = new BlockCipher2 ();

    public CompositeEncoder()
    {
        tag = 0x30;
    }

    @Override
    public void encode(AsnWriter asn1)
        throws DriverException
    {
        // Header and body go into a scratch writer first, so the whole content can be wrapped
        // under tag 0x30 before it is written out.
        AsnWriter temp = new AsnWriter();

        headerEncoder.encode(temp);
        bodyEncoder.encode(temp);

        temp.wrap(tag);

        asn1.write(temp.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] src, int offset)
    {
        // Decoding may stop partway. If a part is incomplete, its offset is returned and the later
        // parts are not read.
        int newOffset = headerEncoder.decode(src, offset);

        if (!headerEncoder.complete)
            return newOffset;

        newOffset = bodyEncoder.decode(src, newOffset);

        if (!bodyEncoder.complete)
            return newOffset;

        return decodeEnd(src, newOffset);
    }
}
