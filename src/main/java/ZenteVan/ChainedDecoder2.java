package ZenteVan;

/**
 * Holds one inner element under a tag. encode writes the inner element's bytes wrapped in that
 * tag.
 */
class ChainedDecoder2 extends BlockCipher2
{
    /// Next element in the chain.
    BlockCipher2 next = null;

    /// Constructor.
    public ChainedDecoder2()
    {
        this.tag = 160;
    }

    /// Constructor.
    ///  tag Tag applied to next object in chain.
    public ChainedDecoder2(int tag)
    {
        this.tag = tag;
    }

    @Override
    public void encode(AsnWriter asn) throws As3Exception
    {
        AsnWriter current = new AsnWriter();
        next.encode(current);
        current.wrap(tag);
        asn.write(current.toByteArray());
    }

    @Override
    public int decode(byte[] buf, int pos) throws As3Exception
    {
        // Once complete, this consumes nothing and returns pos unchanged.
        if (complete)
            return pos;
        pos = super.decode(buf, pos);

        // With no inner element set, a plain BlockCipher2 receives the content.
        if (next == null)
            next = new BlockCipher2();
        pos = next.decode(buf, pos);
        // On partial input, returns early so a later call can resume the inner decode.
        if (!next.complete)
            return pos;

        return decodeEnd(buf, pos);
    }

    /// Decodes the object.
    ///
    ///  asn Byte array containing the data.
    ///  pos Current offset.
    ///  next Object used for the content when none is set yet.
    /// return Offset after the decoded data.
    public int decodeWith(byte[] asn, int pos, BlockCipher2 next) throws As3Exception
    {
        pos = super.decode(asn, pos);

        // The given object is used only when no inner element is set yet.
        if (this.next == null)
            this.next = next;

        if (!this.next.complete)
        {
            pos = this.next.decode(asn, pos);
            if (!this.next.complete)
                return pos;
        }

        return decodeEnd(asn, pos);
    }

    @Override
    protected int decodeBody(byte[] buffer, int pos)
    {
        return pos;
    }

}
