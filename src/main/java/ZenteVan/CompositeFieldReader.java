package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/** Arrow sparse UNION vector: a type id buffer selects, per row, the child vector holding the value. */
class CompositeFieldReader extends BaseVector
{
	private List<BaseVector> children = new ArrayList<BaseVector>();
	private BufferView typeIds;

	public CompositeFieldReader(FlatTableView field)
	{
		super(field);
	}

	@Override
	public void setColumns(List<FlatTableView> columns) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			children.add(SizeTableBase.forField(columns.get(i)).createVector());
		}
	}

	@Override
	public List<BaseVector> getChildren()
	{
		return children;
	}

	@Override
	public void init(VectorHeader header, List<BufferView> buffers) throws Exception
	{
		super.init(header, buffers);
		if (buffers.size() != 1)
		{
			throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 1, got: " + buffers.size()));
		}
		typeIds = buffers.get(0);
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		return children.get(typeIds.getByte(index)).getValue(index);
	}
}
