/*
 * Reads struct columns by holding one child vector per field and building each row's value from
 * the children at the same index. setColumns must fill the children before getValue is called.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/// Reads columns of struct type.
class StructColumnReader extends BaseVector
{
    /// Child vectors in field order.
    private List<BaseVector> children = new ArrayList<>();
    /// Child vectors by field name.
    private Hashtable<String, BaseVector> childrenByName = new Hashtable<String, BaseVector>();

    public StructColumnReader(FlatTableView field)
    {
        super(field);
    }

    @Override
    public void setColumns(List<FlatTableView> children) throws Exception
    {
        for (int i = 0; i < children.size(); i++)
        {
            FlatTableView child = children.get(i);
            SizeTableBase childSpec = SizeTableBase.forField(child);
            BaseVector childColumn = childSpec.createVector();
            // When two fields share a name, the name map keeps only the last vector, while the
            // list keeps all of them in order.
            childrenByName.put(child.getTextField(), childColumn);
            this.children.add(childColumn);
        }
    }

    @Override
    public List<BaseVector> getChildren()
    {
        return children;
    }

    @Override
    public void init(VectorHeader meta, List<BufferView> buffers) throws Exception
    {
        super.init(meta, buffers);

        // Only the validity bitmap belongs to the struct itself; the values live in the children.
        if (buffers.size() != 1)
            throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 1, got: " + buffers.size()));

        bitmap = buffers.get(0);
    }

    @Override
    public Object getValue(int logicalIndex) throws Exception
    {
        // The row comes back as a list in field order, one value per child.
        List<Object> map = new ArrayList<Object>();
        for (BaseVector child : children)
            map.add(child.getValue(logicalIndex));
        return map;
    }
}
