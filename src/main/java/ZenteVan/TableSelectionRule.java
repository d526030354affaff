package ZenteVan;

/** The table rule of star expansion: each table of a FROM clause stands alone, without the join that follows it. */
final class TableSelectionRule implements ExpressionRule
{
	private final boolean withDerived;

	/** @param withDerived whether derived tables and nested joins are taken too */
	public TableSelectionRule(boolean withDerived)
	{
		this.withDerived = withDerived;
	}

	@Override
	public ConnectionHandle2 applyRule(ConnectionHandle2 table, ExpressionKind kind)
	{
		return table.hasJoin() ? table.toBuilder().join(null).build() : table;
	}

	@Override
	public boolean isMatch(ConnectionHandle2 table, ExpressionKind kind)
	{
		return true;
	}

	@Override
	public boolean isApplicable(ConnectionHandle2 table, ExpressionKind kind)
	{
		return withDerived || kind == ExpressionKind.SimpleTable || kind == ExpressionKind.TVF;
	}
}
