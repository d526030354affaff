package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrow LIST vector (and the base of MAP): a validity bitmap and an offsets buffer over one child
 * vector; value i is the list of child values offsets[i] to offsets[i + 1].
 */
class ContainerVectorReader extends BaseVector
{
	protected BaseVector dataVector;
	private BufferView offsets;
	private final boolean largeOffsets;

	public ContainerVectorReader(FlatTableView field)
	{
		this(field, false);
	}

	public ContainerVectorReader(FlatTableView field, boolean largeOffsets)
	{
		super(field);
		this.largeOffsets = largeOffsets;
	}

	@Override
	public void setColumns(List<FlatTableView> children) throws Exception
	{
		setChildren(children);
	}

	public void setChildren(List<FlatTableView> children) throws Exception
	{
		if (children.size() != 1)
		{
			throw ExceptionFactory.create(new ErrorInfo2("Lists have only one child. Found: " + children));
		}
		dataVector = SizeTableBase.forField(children.get(0)).createVector();
	}

	@Override
	public List<BaseVector> getChildren()
	{
		List<BaseVector> result = new ArrayList<BaseVector>();
		result.add(dataVector);
		return result;
	}

	@Override
	public void init(VectorHeader header, List<BufferView> buffers) throws Exception
	{
		super.init(header, buffers);
		if (buffers.size() != 2)
		{
			throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 2, got: " + buffers.size()));
		}
		bitmap = buffers.get(0);
		offsets = buffers.get(1);
	}

	private int offsetAt(int index) throws Exception
	{
		return largeOffsets ? (int) offsets.getLong(index) : offsets.getInt(index);
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		if (isNull(index))
		{
			return null;
		}
		int end = offsetAt(index + 1);
		List<Object> list = new ArrayList<Object>();
		for (int i = offsetAt(index); i < end; i++)
		{
			list.add(dataVector.getValue(i));
		}
		return list;
	}
}
