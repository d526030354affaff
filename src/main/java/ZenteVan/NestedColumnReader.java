package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

///  Reads columns whose values come from one of several child vectors, selected by a type id.
class NestedColumnReader extends BaseVector
{
    /// Layout code of the field.
    private int layout;
    /// Child vectors.
    private List<BaseVector> children = new ArrayList<>();
    /// Type id buffer.
    private BufferView primaryBuffer;
    /// Offset buffer.
    private BufferView secondaryBuffer;
    /// Maps type ids to child indexes.
    private Hashtable<Integer, Integer> indexMap = new Hashtable<Integer, Integer>();

    /// Constructor.
    public NestedColumnReader(FlatTableView field) throws Exception
    {
        super(field);
        layout = field.getTypeCode();
    }

    @Override
    public void init(VectorHeader meta, List<BufferView> buffers) throws Exception
    {
        super.init(meta, buffers);

        if (layout == 4)
        {
            if (buffers.size() != 2)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 2, got: " + buffers.size()));
            primaryBuffer = buffers.get(0);
            secondaryBuffer = buffers.get(1);
        }
        else if (layout == 3)
        {
            if (buffers.size() != 3)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 3, got: " + buffers.size()));
            bitmap = buffers.get(0);
            primaryBuffer = buffers.get(1);
            secondaryBuffer = buffers.get(2);
        }
        else if (layout == 2)
        {
            if (buffers.size() != 1)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 1, got: " + buffers.size()));
            primaryBuffer = buffers.get(0);
        }
    }

    @Override
    public void setColumns(List<FlatTableView> children) throws Exception
    {
        for (int i = 0; i < children.size(); i++)
        {
            FlatTableView child = children.get(i);
            SizeTableBase childSpec = SizeTableBase.forField(child);
            BaseVector childColumn = childSpec.createVector();
            int childIndex = this.children.size();
            this.children.add(childColumn);
            if (layout == 2)
                indexMap.put(childSpec.getTypeCode(layout), childIndex);
        }
    }

    @Override
    public List<BaseVector> getChildren()
    {
        return children;
    }

    @Override
    public Object getValue(int logicalIndex) throws Exception
    {
        if (layout == 4)
        {
            byte typeId = primaryBuffer.getByte(logicalIndex);
            if (typeId < 0)
                return null;
            int offset = secondaryBuffer.getInt(logicalIndex);
            return children.get(typeId).getValue(offset);
        }
        else if (layout == 3)
        {
            if (isNull(logicalIndex))
                return null;
            byte typeId = primaryBuffer.getByte(logicalIndex);
            int offset = secondaryBuffer.getInt(logicalIndex);
            return children.get(typeId).getValue(offset);
        }
        else if (layout == 2)
        {
            byte typeId = primaryBuffer.getByte(logicalIndex);
            if (typeId == 0)
                return null;
            int childIndex = indexMap.get((int) typeId);
            return children.get(childIndex).getValue(logicalIndex);
        }
        return null;
    }

    @Override
    public boolean isNull(int logicalIndex) throws Exception
    {
        if (layout == 2)
            return primaryBuffer.getByte(logicalIndex) == 0;
        else
            return super.isNull(logicalIndex);
    }
}
