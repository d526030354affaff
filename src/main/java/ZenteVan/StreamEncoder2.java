/*
 * Tagged element with tag 48 that holds two child elements. decodeBody parses them in order and
 * stops where a child is incomplete, and encode writes both children into an inner writer wrapped
 * with the tag.
 */
package ZenteVan;

class StreamEncoder2 extends BlockCipher2 {

    FunctionBase literalCoder = new FunctionBase();

    BlockCipher2 distanceCoder = new BlockCipher2();

    public StreamEncoder2() {
        this.tag = 48;
    }

    @Override
    protected int decodeBody(byte[] data, int offset) {
        int low = this.literalCoder.parse(data, offset);

        if (!this.literalCoder.complete) {
            return low;
        } else {
            low = this.distanceCoder.parse(data, low);
            // decodeEnd runs only once both children report complete; otherwise the offset reached
            // so far is returned.
            return !this.distanceCoder.complete ? low : this.decodeEnd(data, low);
        }
    }

    @Override
    public void encode(AsnWriter writer) throws DriverException {
        AsnWriter inner = new AsnWriter();

        this.literalCoder.encode(inner);
        this.distanceCoder.encode(inner);
        inner.wrap(tag);
        writer.write(inner.toByteArray());
    }
}
