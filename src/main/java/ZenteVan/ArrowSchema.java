package ZenteVan;

/**
 * The schema of an Arrow stream: its top-level fields.
 */
public class ArrowSchema extends FlatTable
{
	private final int rootOffset;

	public ArrowSchema(int rootOffset, int offset, byte[] bytes) throws Exception
	{
		super(offset, bytes);
		this.rootOffset = rootOffset;
	}

	public int getFieldCount() throws Exception
	{
		int offset = fieldOffset(6);
		return offset != 0 ? vectorLength(offset) : 0;
	}

	public FlatTableView getField(int index) throws Exception
	{
		int offset = fieldOffset(6);
		if (offset == 0)
		{
			return null;
		}
		return new FlatTableView(rootOffset, indirect(vector(offset) + index * 4), bytes);
	}
}
