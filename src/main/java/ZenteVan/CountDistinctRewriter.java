package ZenteVan;

import java.util.List;

/**
 * Rewrites SELECT COUNT(DISTINCT e) FROM ... [WHERE ...] as
 * SELECT COUNT(c0) FROM (SELECT DISTINCT e AS c0 FROM ... [WHERE ...]) AS cd0,
 * for sources that cannot count distinct values themselves.
 */
final class CountDistinctRewriter extends QueryVisitor
{
	private int aliasCounter = 0;

	public CountDistinctRewriter(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		SelectFilter query = enter(statement, SelectFilter.class, catalog, context);
		if (query == null) return;
		if (query.getFrom() == null || query.getColumns().size() != 1 || query.getGroupBy().size() > 0
			|| query.getHaving() != null || query.isDistinct()) return;
		if (!(query.getColumns().get(0) instanceof FunctionCall)) return;
		FunctionCall count = (FunctionCall) query.getColumns().get(0);
		if (!"COUNT".equalsIgnoreCase(count.getName()) || !count.isDistinct() || count.getArguments().size() != 1
			|| count.getOver() != null) return;

		String column = "c0";
		SelectFilter inner = new SelectFilter(query.getDialect());
		inner.setDistinct(true);
		BaseExpression value = asItem(count.getArguments().get(0));
		value.setAlias(column);
		inner.setColumns(ExpressionList.<BaseExpression>of(value));
		for (ConnectionHandle2 table : query.getTables()) inner.addTable(table);
		inner.setWhere(query.getWhere());

		String alias = "cd" + aliasCounter++;
		FunctionCall outerCount = new FunctionCall("COUNT", ExpressionList.of(new ColumnRef(ConnectionHandle2.named(alias).build(), column)));
		if (count.hasAlias()) outerCount.setAlias(count.getAlias());
		query.setColumns(ExpressionList.<BaseExpression>of(outerCount));
		query.setFrom(ConnectionHandle2.builder(inner).alias(alias).build());
		query.setWhere(null);
	}

	private static BaseExpression asItem(Expression2 e)
	{
		BaseExpression item = e instanceof BaseExpression ? (BaseExpression) ((BaseExpression) e).clone() : new ArgumentList(ExpressionList.of(e));
		return item;
	}
}
