package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of values the query engine evaluates a row in: the values of the row's columns (and
 * of the accumulators of window and aggregate functions), by position.
 */
public class ExecutionContext
{
	private final List<QueryResult> values = new ArrayList<QueryResult>();

	/** The number of values in the frame. */
	public int size()
	{
		return values.size();
	}

	/** The value at that position. */
	public QueryResult getValue(int index)
	{
		return values.get(index);
	}

	/** Puts the value at that position (the frame grows with NULL values to reach it). */
	public void set(int index, QueryResult value)
	{
		while (values.size() <= index)
			values.add(ColumnType.NULL_VALUE);
		values.set(index, value);
	}

	/** Adds the value after the last one. */
	public void addValue(QueryResult value)
	{
		values.add(value);
	}

	/** Empties the frame. */
	public void clear()
	{
		values.clear();
	}
}
