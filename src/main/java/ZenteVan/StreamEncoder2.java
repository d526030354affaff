package ZenteVan;

class StreamEncoder2 extends BlockCipher2 {

    FunctionBase literalCoder = new FunctionBase();

    AsnComponent distanceCoder = new AsnComponent();

    public StreamEncoder2() {
        this.tag = 48;
    }

    @Override
    protected int scanBlock(byte[] data, int offset) {
        int low = this.literalCoder.parse(data, offset);

        if (!this.literalCoder.found) {
            return low;
        } else {
            low = this.distanceCoder.parse(data, low);
            return !this.distanceCoder.found ? low : this.checkEnd(data, low);
        }
    }

    @Override
    public void encode(AsnWriter writer) throws DriverException {
        AsnWriter inner = new AsnWriter();

        this.literalCoder.encode(inner);
        this.distanceCoder.encode(inner);
        inner.finish();
        writer.write(inner.toByteArray());
    }
}
