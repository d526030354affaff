package ZenteVan;

/**
 * A value the query engine works with when it evaluates a query in the driver: the value of a
 * column or an expression for the current row (ColumnType, ScaledValue, ThreeValuedBoolean), or a
 * value made of several (KeySortedMap, the ROWVALUE list).
 */
public interface QueryResult
{
	/** The value (null for SQL NULL). */
	Object getValue();

	/** Sets the value. */
	void setValue(Object value);

	/** Sets the value unless the value is fixed. */
	void update(Object value);

	/** True when there is no value (SQL NULL, or no entries). */
	boolean hasNoEntries();

	/** Compares the value with another one, as the evaluation context compares (case of text). */
	int compareKeys(QueryResult other, Block context);

	/** The scale of the value (digits after the point), -99 when unknown. */
	int getScale();

	/** The JDBC type of the value. */
	int getTypeCode();
}
