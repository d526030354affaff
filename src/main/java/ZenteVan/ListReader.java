/*
 * Fixed-size list vector: each non-null value is a list of count consecutive values from its
 * single child vector, count being the length reported by the field's FixedSizeListTypeReader.
 * setColumns must create the child before getValue reads it.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads list values of a fixed length from a single child vector.
 */
class ListReader extends BaseVector {
    private BaseVector child;
    /**
     * -1 until the first non-null read, then the cached list length.
     */
    private int count = -1;

    public ListReader(FlatTableView source) {
        super(source);
    }

    @Override
    public void setColumns(List<FlatTableView> buffers) throws Exception{
        if (buffers.size() != 1){
            throw ExceptionFactory.create(new ErrorInfo2("Lists have only one child. Found: " + buffers));
        }
        // The child vector's type comes from the one field view.
        child = SizeTableBase.forField(buffers.get(0)).createVector();
    }

    @Override
    public List<BaseVector> getChildren() {
        List<BaseVector> result = new ArrayList<BaseVector>();

        result.add(child);

        return result;
    }

    @Override
    public void init(VectorHeader pool, List<BufferView> buffers) throws Exception {
        super.init(pool, buffers);
        if (buffers.size() != 1){
            throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 1, got: " + buffers.size()));
        }

        // The single buffer becomes the bitmap.
        this.bitmap = buffers.get(0);
    }

    @Override
    public Object getValue(int index) throws Exception {
        if (isNull(index)){
            return null;
        }

        if (count < 0) {
            count = ((FixedSizeListTypeReader) SizeTableBase.forField(this.source)).getLength();
        }


        List<Object> list = new ArrayList<Object>();

        // With count 3, row 2 reads child values 6, 7 and 8.
        for (int i = 0; i < count; i++){
            list.add(child.getValue(index * count + i));
        }

        return list;
    }
}
