package ZenteVan;

/**
 * Base of the readers that take the values of a document held in a column of a row cursor by their
 * paths (JsonPathReader): it keeps the cursor, the column and the options, gives the path of a
 * name at the reader's place (composePath, resolve), and leaves the document's own work to the
 * subclass: open it at a root path, say where the reader stands (depth, nameAt, matches) and take
 * the value at a path (extractValue).
 */
abstract class PathReaderBase
{
	protected final RowCursor cursor;
	protected final int column;
	protected final ReaderOptions options;

	protected PathReaderBase(final RowCursor cursor, final int column, final ReaderOptions options) throws Exception
	{
		this.cursor = cursor;
		this.column = column;
		this.options = options;
	}

	/** The root path for a path given (the document's root when none is given). */
	protected abstract String normalize(String path);

	/** Forgets where the reader stands; full also drops the document. */
	protected abstract void reset(boolean full) throws Exception;

	/** True when the reader stands at the path of the name below the first n + 1 steps. */
	protected abstract boolean matches(String name, int n);

	/** The value at a path, or null when the reader does not stand at it. */
	protected abstract String extractValue(String path) throws Exception;

	/** The number of steps from the root to where the reader stands. */
	protected abstract int depth();

	/** The name of the step n to where the reader stands. */
	protected abstract String nameAt(int n);

	/**
	 * Opens a document's text at a root path: whether the reader stands at the start of an object
	 * or array, and whether it stands at the document's root.
	 */
	protected abstract boolean[] open(String text, String rootPath);

	/** The path of a name at the reader's place: a path ("$...") as it is, else below the steps to it. */
	protected String resolve(final String name)
	{
		if (name != null && name.startsWith("$"))
		{
			return name;
		}
		return composePath(name, depth() - 1, true);
	}

	/**
	 * The path of the steps 0 to last to where the reader stands (when it has entered an element,
	 * started) followed by the name.
	 */
	protected String composePath(final String name, final int last, final boolean started)
	{
		StringBuilder sb = new StringBuilder("$");
		if (started)
		{
			for (int i = 0; i <= last; i++)
			{
				String step = nameAt(i);
				if (!step.startsWith("["))
				{
					sb.append('.');
				}
				sb.append(step);
			}
		}
		if (!StringUtil.isNullOrEmpty(name))
		{
			if (!name.startsWith("["))
			{
				sb.append('.');
			}
			sb.append(name);
		}
		return sb.toString();
	}
}
