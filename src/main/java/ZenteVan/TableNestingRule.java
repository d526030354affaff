/*
 * Rebuilds a connection handle from its catalog, schema, table name and alias when a simple-table
 * expression names a nested table, in nested-query or nested-join contexts only.
 */
package ZenteVan;

final class TableNestingRule implements ExpressionRule
{
	@Override
	public ConnectionHandle2 applyRule(ConnectionHandle2 c, ExpressionKind expressionKind)
	{
		String tabName = c.getTableName();

		return( ConnectionHandle2.create( c.getCatalog(), c.getSchema(), tabName ).with( c.getAlias() ).build() );
	}

	@Override
	public boolean isMatch(ConnectionHandle2 c, ExpressionKind expressionKind)
	{
		// The kind is tested first, so isNestedTable runs only for SimpleTable expressions.
		return( ExpressionKind.SimpleTable == expressionKind &&
			ExpressionUtil.isNestedTable( c.getTableName() ) );
	}

	@Override
	public boolean isApplicable(ConnectionHandle2 c, ExpressionKind expressionKind)
	{
		return( ExpressionKind.NestedQuery == expressionKind ||
			ExpressionKind.NestedJoin == expressionKind );
	}
}
