package ZenteVan;

/** Helpers rebuilding the immutable table references and the conditions of a query. */
public final class QueryRewriter
{
	private QueryRewriter()
	{
	}

	/** base with table joined after the last table of its join chain. */
	public static ConnectionHandle2 join(ConnectionHandle2 base, ConnectionHandle2 table, JoinType type, Expression condition,
		ExpressionList<String> using, String hint)
	{
		TableRef join = base.getJoin();
		if (join == null)
		{
			return base.toBuilder().join(new TableRef(type, table.hasJoin() ? table.toBuilder().join(null).build() : table,
				condition, using, hint)).build();
		}
		TableRef rest = new TableRef(join.getType(), join(join.getTable(), table, type, condition, using, hint),
			join.getCondition(), join.getUsing(), join.getHint());
		return base.toBuilder().join(rest).build();
	}

	/** root with the join oldJoin of its join chain replaced by newJoin (the rest of the chain after it kept). */
	public static ConnectionHandle2 replaceJoin(ConnectionHandle2 root, TableRef oldJoin, TableRef newJoin)
	{
		TableRef join = root.getJoin();
		if (join == null) return root;
		if (join == oldJoin)
		{
			ConnectionHandle2 target = newJoin.getTable();
			if (!target.hasJoin() && oldJoin.getTable().hasJoin())
			{
				target = target.toBuilder().join(oldJoin.getTable().getJoin()).build();
				newJoin = new TableRef(newJoin.getType(), target, newJoin.getCondition(), newJoin.getUsing(), newJoin.getHint());
			}
			return root.toBuilder().join(newJoin).build();
		}
		ConnectionHandle2 rest = replaceJoin(join.getTable(), oldJoin, newJoin);
		if (rest == join.getTable()) return root;
		return root.toBuilder().join(new TableRef(join.getType(), rest, join.getCondition(), join.getUsing(), join.getHint())).build();
	}

	/** left AND right; either alone when the other is null. */
	public static Expression2 combine(Expression2 left, Expression2 right)
	{
		if (left == null) return right;
		if (right == null) return left;
		return new OrCondition(left, LogicalOperator.And, right);
	}
}
