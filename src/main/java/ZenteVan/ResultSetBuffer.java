package ZenteVan;

/**
 * Runs an operation (Command) over an input item through a script context and reads the items
 * it outputs one at a time, as a result set: the leading items up to the first row are skipped,
 * no more than the maximum rows are read, and no more than the fetch size wait unread.
 */
public class ResultSetBuffer
{
	private final InsertRequest request;
	private int maxRows;
	private int firstRow;
	private int read;
	private boolean skipped;
	private InsertedRow current;
	private boolean closed;

	private ResultSetBuffer(InsertRequest request)
	{
		this.request = request;
	}

	/**
	 * @param context the context the operation runs in
	 * @param command the operation
	 * @param input its input item
	 */
	public static ResultSetBuffer create(ExecutionContext4 context, Command command, InsertedRow input) throws SqlException
	{
		return new ResultSetBuffer(context.resolve(command, input));
	}

	public void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	public void setFirstRow(int firstRow)
	{
		this.firstRow = firstRow;
	}

	public void setFetchSize(int size)
	{
		request.setBatchSize(size);
	}

	/**
	 * Moves to the next item.
	 *
	 * @param timeout the ms to wait for it; negative waits without limit
	 * @return false when the operation output no more items, the maximum rows were read, the
	 *         wait timed out or the result set is closed
	 */
	public boolean hasMoreRows(int timeout) throws SqlException
	{
		current = null;
		if (closed || (maxRows > 0 && read >= maxRows))
		{
			return false;
		}
		if (!skipped)
		{
			while (firstRow > 0)
			{
				if (!next(timeout))
				{
					return false;
				}
				firstRow--;
			}
			skipped = true;
		}
		if (!next(timeout))
		{
			return false;
		}
		read++;
		return true;
	}

	private boolean next(int timeout) throws SqlException
	{
		if (timeout >= 0 && !request.waitForRow(timeout))
		{
			current = null;
			return false;
		}
		current = request.nextRow();
		return current != null;
	}

	public InsertedRow currentRow() throws SqlException
	{
		return current;
	}

	/**
	 * Stops reading; the error, when given, is thrown to the caller.
	 */
	public void close(SqlException error) throws SqlException
	{
		if (!closed)
		{
			closed = true;
			current = null;
			request.close();
		}
		if (error != null)
		{
			throw error;
		}
	}

	public boolean isClosed()
	{
		return closed;
	}
}
