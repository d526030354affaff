package ZenteVan;

/**
 * Turns a value read for a column into the form the column is given in (e.g. a date to its
 * text in the column's format and time zone).
 */
interface ValueCast
{
	Object cast(Object value, ColumnInfo column) throws Exception;
}
