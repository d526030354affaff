package ZenteVan;

/**
 * The rows the query engine produces (a RowSource whose columns are ColumnMetadata2).
 * As with every row source: moveNext() steps to the next row and says whether there is one;
 * nextResult() moves on to a further result, which a cursor of one result does not have (false);
 * isRowSelected(-1) rewinds to before the first row.
 */
public interface RowCursor extends RowSource
{
	@Override
	ColumnMetadata2[] getColumnDefinitions() throws Exception;
}
