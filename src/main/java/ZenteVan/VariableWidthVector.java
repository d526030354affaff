package ZenteVan;

import java.util.List;

/**
 * Base of the Arrow vectors whose values have a variable width (BINARY, UTF8): a validity
 * bitmap, an offsets buffer (value i spans offsets[i] to offsets[i + 1]) and a data buffer.
 */
abstract class VariableWidthVector extends BaseVector
{
	protected BufferView offsets;
	protected BufferView data;

	public VariableWidthVector(FlatTableView field)
	{
		super(field);
	}

	@Override
	public void setColumns(List<FlatTableView> columns) throws Exception
	{
		if (columns.size() > 0)
		{
			throw ExceptionFactory.create(new ErrorInfo2("primitive type vector can not have children"));
		}
	}

	@Override
	public List<BaseVector> getChildren()
	{
		return null;
	}

	@Override
	public void init(VectorHeader header, List<BufferView> buffers) throws Exception
	{
		super.init(header, buffers);
		if (buffers.size() != 3)
		{
			throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 3, got: " + buffers.size()));
		}
		bitmap = buffers.get(0);
		offsets = buffers.get(1);
		data = buffers.get(2);
	}
}
