/*
 * Reads a column in which each row's value comes from one child vector, chosen by a per-row type
 * id. The field's type code, kept as version, decides the buffer layout that init checks and how
 * getValue resolves a row. Versions 4 and 3 read a type id and an offset into that child. Version
 * 2 maps the type id to a child through indexMap and reads the child at the same row. setColumns
 * must run before getValue so that the children and the map are filled.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

///  Reads columns whose values come from one of several child vectors, selected by a type id.
class NestedColumnReader extends BaseVector
{
    /// Metadata version of the message that holds the field.
    private int version;
    /// Child vectors.
    private List<BaseVector> children = new ArrayList<>();
    /// Type id buffer.
    private BufferView typeIdBuffer;
    /// Offset buffer.
    private BufferView offsetBuffer;
    /// Maps type ids to child indexes.
    private Hashtable<Integer, Integer> indexMap = new Hashtable<Integer, Integer>();

    /// Constructor.
    public NestedColumnReader(FlatTableView field) throws Exception
    {
        super(field);
        version = field.getTypeCode();
    }

    @Override
    public void init(VectorHeader meta, List<BufferView> buffers) throws Exception
    {
        super.init(meta, buffers);

        if (version == 4)
        {
            // Version 4 has no validity bitmap: it uses two buffers, type ids first and then
            // offsets.
            if (buffers.size() != 2)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 2, got: " + buffers.size()));
            typeIdBuffer = buffers.get(0);
            offsetBuffer = buffers.get(1);
        }
        else if (version == 3)
        {
            // Version 3 puts the validity bitmap in front, for three buffers.
            if (buffers.size() != 3)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 3, got: " + buffers.size()));
            bitmap = buffers.get(0);
            typeIdBuffer = buffers.get(1);
            offsetBuffer = buffers.get(2);
        }
        else if (version == 2)
        {
            // Version 2 has type ids only. Other type codes accept any buffer count and set no
            // buffer here.
            if (buffers.size() != 1)
                throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 1, got: " + buffers.size()));
            typeIdBuffer = buffers.get(0);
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
            // Only version 2 fills the type-code-to-index map. The other versions use the type id
            // directly as the child index.
            if (version == 2)
                indexMap.put(childSpec.getTypeCode(version), childIndex);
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
        if (version == 4)
        {
            byte typeId = typeIdBuffer.getByte(logicalIndex);
            // In version 4 a negative type id marks a null row. For example, type id 1 with offset
            // 7 returns child 1's value at index 7.
            if (typeId < 0)
                return null;
            int offset = offsetBuffer.getInt(logicalIndex);
            return children.get(typeId).getValue(offset);
        }
        else if (version == 3)
        {
            if (isNull(logicalIndex))
                return null;
            byte typeId = typeIdBuffer.getByte(logicalIndex);
            int offset = offsetBuffer.getInt(logicalIndex);
            return children.get(typeId).getValue(offset);
        }
        else if (version == 2)
        {
            byte typeId = typeIdBuffer.getByte(logicalIndex);
            // In version 2, type id 0 means null, which matches isNull.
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
        if (version == 2)
            return typeIdBuffer.getByte(logicalIndex) == 0;
        else
            return super.isNull(logicalIndex);
    }
}
