package ZenteVan;

/**
   A row sink that passes messages to a MessageTarget and accepts rows
   up to a limit while a target is set.
*/
public class RowSink2 extends BigQueryException 
{
	/** Creates a rowSink with the given target. */
	public RowSink2(MessageTarget t, int limit, String info)
	{
		super(null, info);
		target = t;
		this.maxRows = limit;
	}

	/** Returns true if there a target has been specified. */
	@Override
	protected boolean hasTarget()
	{
		return (target != null);
	}

	/** Passes the given message to the target; the code is ignored. */
	@Override
	protected void reportMessage(int code, String message)
	{
		// Requires a target; hasTarget reports whether one is set, and after close there is none.
		target.addMessage(message);
	}

	/** Returns the given row. */
	@Override
	protected Row transformRow(Row row)
	{
		return row;
	}

	/** Returns true if the specified row number is -1 or not greater than the limit, and a target is set. */
	@Override
	public boolean acceptRow(int rowNum, Row row)
	{
		// Example with limit 10: rows -1 and 1 to 10 are accepted, 11 is rejected. Nothing is
		// accepted without a target.
		if ((rowNum == -1) || (rowNum <= maxRows)) 
		{
			if (target == null) 
			{
				return false;
			}
		}
		else 
		{
			return false;
		}
		return true;
	}

	/** Closes the sink and sets the target to null. */
	@Override
	public void close()
	{
		// After this, acceptRow returns false and hasTarget returns false.
		target = null;
		super.close();
	}

	/** The target to write to. */
	private MessageTarget target;

	/** The highest row number accepted. */
	private int maxRows;
}
