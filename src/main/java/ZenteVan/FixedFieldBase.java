package ZenteVan;

import java.util.List;

/**
 * Base of the Arrow vectors whose values have a fixed width: a validity bitmap and a data buffer.
 */
abstract class FixedFieldBase extends BaseVector
{
	protected BufferView data;

	public FixedFieldBase(FlatTableView field)
	{
		super(field);
	}

	public FlatTableView getTable()
	{
		return source;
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
		if (buffers.size() != 2)
		{
			throw ExceptionFactory.create(new ErrorInfo2("Illegal buffer count, expected 2, got: " + buffers.size()));
		}
		bitmap = buffers.get(0);
		data = buffers.get(1);
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		if (isNull(index))
		{
			return null;
		}
		return readValue(index);
	}

	/** The value at a row known not to be null. */
	public Object readValue(int index) throws Exception
	{
		return getElement(index);
	}

	public Object getObject(int index) throws Exception
	{
		return getValue(index);
	}

	/** The raw bytes of the value at a row. */
	public Object getElement(int index) throws Exception
	{
		throw unsupported("getElement");
	}

	public Object getBigDecimal(int index) throws Exception
	{
		throw unsupported("getBigDecimal");
	}

	public Object getScaledDecimal(int index) throws Exception
	{
		throw unsupported("getScaledDecimal");
	}

	private SqlException unsupported(String operation)
	{
		return ExceptionFactory.create(new ErrorInfo2("Unsupported operation " + operation + " for vector '" + getClass().getSimpleName() + "'"));
	}
}
