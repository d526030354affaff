package ZenteVan;

/**
 * The base of an aggregate the driver evaluates: it belongs to an evaluation context, gives a column
 * of that metadata, and takes the value of each row from fetchValue (a subclass such as RowKeyLookup
 * says which value of the row it takes).
 */
abstract class BaseAggregate
{
	protected final ConnectionContext2 owner;
	protected final ColumnMetadata2 columnInfo;
	protected final Block block;

	protected BaseAggregate(ConnectionContext2 owner, ColumnMetadata2 columnInfo, Block block)
	{
		this.owner = owner;
		this.columnInfo = columnInfo;
		this.block = block;
	}

	/** The value the aggregate takes from the row's value. */
	protected abstract Object fetchValue(QueryResult from);

	/** The value of the row's value: null when it has none (SQL NULL). */
	protected Object readValue(QueryResult from)
	{
		return from == null || from.hasNoEntries() ? null : from.getValue();
	}
}
