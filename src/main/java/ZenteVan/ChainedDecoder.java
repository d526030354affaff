/*
 * Encodes and decodes a tagged structure made of a prefix value followed by a body value. Encoding
 * writes both into a scratch writer, wraps them under the tag and copies the bytes out. Decoding
 * reads them in the same order.
 */
package ZenteVan;

class ChainedDecoder extends BlockCipher2
{
    FunctionBase prefixCodec;
    BlockCipher2 bodyCodec;

    public ChainedDecoder()
    {
        prefixCodec = new FunctionBase();
        bodyCodec = new BlockCipher2();
        tag = 48;

        bodyCodec.setTagged(false);
    }

    @Override
    public void encode(final AsnWriter encoder) throws DriverException
    {
        final AsnWriter directEncoder = new AsnWriter();

        prefixCodec.encode(directEncoder);
        bodyCodec.encode(directEncoder);

        directEncoder.wrap(tag);

        encoder.write(directEncoder.toByteArray());
    }

    @Override
    protected int decodeBody(final byte[] buffer, final int start)
    {
        int ptr = start;

        ptr = prefixCodec.decode(buffer, ptr);
        // If the prefix is not fully decoded, it returns the position reached so far, and the body
        // is not read.
        if (!prefixCodec.complete)
        {
            return ptr;
        }

        ptr = bodyCodec.decode(buffer, ptr);
        if (!bodyCodec.complete)
        {
            return ptr;
        }

        // The body is finished and the structure's end is decoded only after both parts are
        // complete.
        bodyCodec.finish();
        ptr = decodeEnd(buffer, ptr);

        return ptr;
    }
}
