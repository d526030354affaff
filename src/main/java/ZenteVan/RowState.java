package ZenteVan;

/**
 * Positions and requests of row cursors: INITIAL, the position before the first row; DRAIN_ALL,
 * the isRowSelected request to finish reading the rows (a cursor that reads ahead lazily reads
 * the rest); and the conversion of a buffered value to the type a reader asks for.
 */
public final class RowState
{
	public static final int INITIAL = -1;

	public static final int DRAIN_ALL = -2;

	private RowState()
	{
	}

	/**
	 * The value of the column converted to the JDBC type asked for (with the column's scale),
	 * by the context's conversions; as it is without a context.
	 */
	public static Object convert(Object value, int column, int type, ColumnMetadata2[] columns, RowContext context)
			throws Exception
	{
		if (value == null || context == null)
			return value;
		int scale = columns != null && column >= 0 && column < columns.length ? columns[column].getScale() : 0;
		return context.getObject(value, type, scale, null);
	}
}
