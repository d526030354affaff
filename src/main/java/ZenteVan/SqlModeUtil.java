package ZenteVan;

/**
 * Reads the mode a statement runs in (BaseTask.mode, LogSink2.getMode()): 0 runs it and gives its
 * rows; bit 1 asks the column metadata along with the rows; bit 2 describes the result only (SQL
 * mode: no rows are fetched); bit 4 wants one row at most.
 */
public final class SqlModeUtil
{
	public static final int METADATA = 1;
	public static final int SCHEMA_ONLY = 2;
	public static final int SINGLE_ROW = 4;

	private SqlModeUtil()
	{
	}

	/** Whether the statement only describes its result (no caching, no rows). */
	public static boolean isEnabled(int mode)
	{
		return (mode & SCHEMA_ONLY) != 0;
	}

	public static boolean isSchemaOnly(int mode)
	{
		return (mode & SCHEMA_ONLY) != 0;
	}

	/** Whether the column metadata of the result is asked (with or without its rows). */
	public static boolean needsMetadata(int mode)
	{
		return (mode & (METADATA | SCHEMA_ONLY)) != 0;
	}

	public static boolean isSingleRow(int mode)
	{
		return (mode & SINGLE_ROW) != 0;
	}
}
