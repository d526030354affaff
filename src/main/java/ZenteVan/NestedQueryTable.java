package ZenteVan;

/**
 * The table a nested query (a subquery in FROM) stands as; its columns (Column) take their table
 * and column names from the metadata of the nested query's result.
 */
class NestedQueryTable
{
	abstract static class Column extends BaseColumn
	{
		protected Column(Expression2 source, String name, ConnectionHandle2 table, ColumnSource2 parent)
		{
			super(source, null, name, table, null, null, parent);
		}
	}
}
