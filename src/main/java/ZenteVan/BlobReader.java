package ZenteVan;

class BlobReader extends VariableWidthVector {
    public BlobReader(FlatTableView data) {
        super(data);
    }

    @Override
    public Object getValue(int index) throws Exception{
        if (this.isNull(index)) {
            return null;
        }

        int start = offsets.readInt(index);
        int end = offsets.readInt(index + 1);
        int length = end - start;

        return StringUtil.decode(data.bytes, start + data.getOffset(), length, StringUtil.DEFAULT_CHARSET);
    }
}
