package ZenteVan;

import java.util.List;

/**
 * Writes a bare value standing as a predicate (WHERE flag, ON f(x), HAVING ... AND flag) as the
 * comparison value = TRUE, for sources that only take comparisons as predicates.
 */
final class PredictRewriter extends QueryVisitor
{
	public PredictRewriter(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		RootNode query = enter(statement, RootNode.class, catalog, context);
		if (query == null) return;
		query.setWhere(predicate(query.getWhere()));
		query.setHaving(predicate(query.getHaving()));
		ExpressionList<ConnectionHandle2> tables = query.getTables();
		for (int i = 0; i < tables.size(); i++)
		{
			ConnectionHandle2 from = tables.get(i);
			ConnectionHandle2 rewritten = joinConditions(from);
			if (rewritten != from) tables.set(i, rewritten);
		}
	}

	private ConnectionHandle2 joinConditions(ConnectionHandle2 table)
	{
		TableRef join = table.getJoin();
		if (join == null) return table;
		ConnectionHandle2 rest = joinConditions(join.getTable());
		Expression2 condition = predicate(join.getCondition());
		if (rest == join.getTable() && condition == join.getCondition()) return table;
		return table.toBuilder().join(new TableRef(join.getType(), rest, (Expression) condition, join.getUsing(), join.getHint())).build();
	}

	/** The condition with each bare value among its AND/OR/NOT operands compared with TRUE. */
	private Expression2 predicate(Expression2 e)
	{
		if (e == null) return null;
		if (e instanceof OrCondition)
		{
			OrCondition c = (OrCondition) e;
			Expression2 left = predicate(c.getLeft());
			Expression2 right = predicate(c.getRight());
			if (left == c.getLeft() && right == c.getRight()) return e;
			OrCondition copy = new OrCondition(left, c.getOperator(), right);
			copy.copyFrom(c);
			return copy;
		}
		if (e instanceof ParenExpr)
		{
			Expression2 inner = predicate(((ParenExpr) e).getInner());
			return inner == ((ParenExpr) e).getInner() ? e : new ParenExpr(inner);
		}
		if (e instanceof FunctionCall && ((FunctionCall) e).getForm() == FunctionCall.Form.PREFIX
			&& "NOT".equalsIgnoreCase(((FunctionCall) e).getName()))
		{
			Expression2 operand = ((FunctionCall) e).getArguments().get(0);
			Expression2 inner = predicate(operand);
			return inner == operand ? e : FunctionCall.operator("NOT", FunctionCall.Form.PREFIX, inner);
		}
		if (isBareValue(e))
		{
			return new Comparison(e, FilterOperator.EQUAL, new Literal(LiteralValue.ofBoolean(true)));
		}
		return e;
	}

	private static boolean isBareValue(Expression2 e)
	{
		if (e instanceof ColumnRef) return true;
		return e instanceof FunctionCall && ((FunctionCall) e).getForm() == FunctionCall.Form.CALL
			&& !(e instanceof BinaryExpression) && !(e instanceof ArgumentList);
	}
}
