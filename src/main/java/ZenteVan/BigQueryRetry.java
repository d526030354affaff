package ZenteVan;

import java.util.Hashtable;

/**
 * Where an interrupted BigQuery read resumes: the stage to re-enter (1 wait for the query job,
 * 2 new Storage API session, 3 Storage API session rows, 4 first page of job results, 5 new
 * temporary dataset, 6 re-execute with a destination table), the parameters captured for it and
 * the last row pushed to the caller. Kept in the session's state store under "bigquery_retry".
 */
public class BigQueryRetry
{
	static final String KEY = "bigquery_retry";

	private final int stage;
	private final Hashtable<String, String[]> values = new Hashtable<String, String[]>();
	private long lastPushedRow = -1;

	public BigQueryRetry(int stage)
	{
		this.stage = stage;
	}

	/** The retry state saved in the context's state store, or null. */
	public static BigQueryRetry fromContext(ExecutionContext4 context) throws SqlException
	{
		StateStore store = (StateStore) context.readAttribute("statestore");
		return store == null ? null : (BigQueryRetry) store.get(KEY);
	}

	public int getStage()
	{
		return stage;
	}

	public long getLastPushedRow()
	{
		return lastPushedRow;
	}

	public void setLastPushedRow(long row)
	{
		lastPushedRow = row;
	}

	public void put(String name, String value)
	{
		values.put(name, new String[] { value == null ? "" : value });
	}

	/** Keeps all the names and values of the parameters. */
	public void capture(InsertedRow params)
	{
		String[] names = params.getNames();
		for (int i = 0; i < names.length; i++)
		{
			int count = params.getValueCount(names[i]);
			String[] items = new String[count];
			for (int j = 0; j < count; j++)
			{
				items[j] = params.getValueAt(names[i], j);
			}
			values.put(names[i], items);
		}
	}

	/** Writes the kept names and values into the parameters. */
	public void restoreTo(InsertedRow params) throws SqlException
	{
		for (String name : values.keySet())
		{
			String[] items = values.get(name);
			for (int i = 0; i < items.length; i++)
			{
				params.setAt(name, items[i], i);
			}
		}
	}

	/** Saves this retry state in the context's state store. */
	public void save(ExecutionContext4 context) throws SqlException
	{
		((StateStore) context.readAttribute("statestore")).put(KEY, this);
	}

	/** Keeps the values the parameters have now for one name (in place of those kept for it). */
	public void copyValue(InsertedRow params, String name)
	{
		for (String kept : new java.util.ArrayList<String>(values.keySet()))
		{
			if (kept.equalsIgnoreCase(name))
			{
				values.remove(kept);
			}
		}
		int count = params.getValueCount(name);
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
		{
			items[i] = params.getValueAt(name, i);
		}
		values.put(name, items);
	}
}
