/*
 * Decodes variable-width values into strings with the default charset: value i spans bytes
 * offsets[i] up to offsets[i+1] of the data buffer, shifted by the view's offset.
 */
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

        int start = offsets.getInt(index);
        int end = offsets.getInt(index + 1);
        int length = end - start;

        return StringUtil.decode(data.data, start + data.getOffset(), length, StringUtil.DEFAULT_CHARSET);
    }
}
