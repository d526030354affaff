package ZenteVan;

/**
 * A handle on a record (JobHandle holds a column of the query): gives the record it holds, and
 * takes another record in its place.
 */
abstract class AbstractHandle<T>
{
	private T record;

	protected AbstractHandle(T record)
	{
		this.record = record;
	}

	/** The record the handle holds. */
	public T getRecord()
	{
		return record;
	}

	/** Makes the handle hold that record from now on. */
	protected void apply(T record)
	{
		this.record = record;
	}
}
