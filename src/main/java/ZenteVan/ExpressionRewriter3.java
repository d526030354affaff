package ZenteVan;

import java.util.List;
import java.util.Stack;

/**
 * Walks the clauses of a statement and rewrites its expressions through overridable hooks: the
 * select list and its items ({@link #rewriteSelectList}, {@link #rewriteNode}), the conditions
 * ({@link #rewrite(Expression)}), any expression ({@link #rewriteExpression}) and the tables of FROM
 * ({@link #visitTable}). The clause being walked is {@link #currentClause}; entering a query nested
 * in a clause pushes that clause on {@link #clauseStack} (so the stack is empty at the top level).
 */
public class ExpressionRewriter3
{
	/** The clause a nested query was entered from. */
	protected static class ClauseFrame
	{
		public final SqlClauseType clause;
		public final Command2 statement;

		public ClauseFrame(SqlClauseType clause, Command2 statement)
		{
			this.clause = clause;
			this.statement = statement;
		}
	}

	protected final Stack<ClauseFrame> clauseStack = new Stack<ClauseFrame>();
	protected SqlClauseType currentClause = SqlClauseType.NONE;
	/** The statement being walked (the nested one inside a nested query). */
	protected Command2 root;
	protected CatalogProvider catalog;
	protected CriteriaVisitor context;

	/** Rewrites the statement in place. */
	public void rewrite(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		this.catalog = catalog;
		this.context = context;
		walk(statement);
	}

	/** Walks the statement, for the hooks that only look at it. */
	public void scan(Command2 statement) throws Exception
	{
		walk(statement);
	}

	protected void walk(Command2 statement) throws Exception
	{
		Command2 saved = root;
		SqlClauseType savedClause = currentClause;
		root = statement;
		try
		{
			if (statement instanceof SchemaRefNode)
			{
				SchemaRefNode set = (SchemaRefNode) statement;
				walk(set.getLeft());
				walk(set.getRight());
				walkOrder(set);
			}
			else if (statement instanceof RootNode)
			{
				walkQuery((RootNode) statement);
			}
			else if (statement instanceof StatementBase)
			{
				StatementBase s = (StatementBase) statement;
				if (s.getTable() != null)
				{
					currentClause = SqlClauseType.TABLE;
					s.setTable(visitTable(s.getTable()));
				}
				currentClause = SqlClauseType.VALUES;
				for (List<Expression2> row : s.getRows()) rewriteAll(row);
				rewriteAll(s.getValues());
				if (s.getSelect() != null) walkNested(s.getSelect());
				currentClause = SqlClauseType.CRITERIA;
				s.setWhere(rewriteExpression(s.getWhere()));
			}
		}
		finally
		{
			root = saved;
			currentClause = savedClause;
		}
	}

	private void walkQuery(RootNode query) throws Exception
	{
		currentClause = SqlClauseType.TABLE;
		ExpressionList<ConnectionHandle2> tables = query.getTables();
		for (int i = 0; i < tables.size(); i++)
		{
			ConnectionHandle2 t = visitTable(tables.get(i));
			if (t != tables.get(i)) tables.set(i, t);
		}

		currentClause = SqlClauseType.COLUMNS;
		ExpressionList<BaseExpression> columns = query.getColumns();
		for (int i = 0; i < columns.size(); i++)
		{
			Expression2 item = rewriteExpression(columns.get(i));
			if (item != columns.get(i) && item instanceof BaseExpression) columns.set(i, (BaseExpression) item);
		}
		ExpressionList<BaseExpression> list = rewriteSelectList(columns);
		if (list != columns) query.setColumns(list);

		currentClause = SqlClauseType.CRITERIA;
		query.setWhere(rewriteExpression(query.getWhere()));

		currentClause = SqlClauseType.GROUPBY;
		rewriteAll(query.getGroupBy());

		currentClause = SqlClauseType.HAVING;
		query.setHaving(rewriteExpression(query.getHaving()));

		walkOrder(query);
	}

	private void walkOrder(RootNode query) throws Exception
	{
		currentClause = SqlClauseType.ORDERBY;
		ExpressionList<OrderByItem> orderBy = query.getOrderBy();
		for (int i = 0; i < orderBy.size(); i++)
		{
			OrderByItem item = orderBy.get(i);
			Expression2 e = rewriteExpression(item.getExpression());
			if (e != item.getExpression())
			{
				orderBy.set(i, new OrderByItem(e, item.isDescending(), item.getNullOrdering(), item.getCollation()));
			}
		}
		currentClause = SqlClauseType.LIMIT;
		query.setLimit(rewriteExpression(query.getLimit()));
		currentClause = SqlClauseType.OFFSET;
		query.setOffset(rewriteExpression(query.getOffset()));
	}

	private void rewriteAll(List<Expression2> list) throws Exception
	{
		for (int i = 0; i < list.size(); i++)
		{
			Expression2 e = rewriteExpression(list.get(i));
			if (e != list.get(i)) list.set(i, e);
		}
	}

	/** Walks a query nested in the current clause. */
	protected void walkNested(RootNode query) throws Exception
	{
		clauseStack.push(new ClauseFrame(currentClause, root));
		try
		{
			walk(query);
		}
		finally
		{
			clauseStack.pop();
		}
	}

	/** Rewrites the select list as a whole, after its items. */
	protected <T> ExpressionList<T> rewriteSelectList(ExpressionList<T> list) throws Exception
	{
		return list;
	}

	/** Rewrites any expression: conditions go to {@link #rewrite(Expression)}, other items to {@link #rewriteNode}. */
	protected Expression2 rewriteExpression(Expression2 e) throws Exception
	{
		if (e == null) return null;
		if (e instanceof Expression) return rewrite((Expression) e);
		if (e instanceof BaseExpression) return rewriteNode((BaseExpression) e);
		if (e instanceof WrappedExpression)
		{
			walkNested(((WrappedExpression) e).getExpression());
		}
		return e;
	}

	/** Rewrites a condition (comparison, AND/OR, parenthesized or subquery expression): by default its operands. */
	protected Expression rewrite(Expression e) throws Exception
	{
		if (e instanceof QuantifiedComparison)
		{
			QuantifiedComparison q = (QuantifiedComparison) e;
			Expression2 operand = rewriteExpression(q.getOperand());
			walkNested(q.getSubquery());
			if (operand == q.getOperand()) return e;
			QuantifiedComparison copy = new QuantifiedComparison(operand, q.getOperator(), q.isAll(), q.getSubquery());
			copy.copyFrom(q);
			return copy;
		}
		if (e instanceof Comparison)
		{
			Comparison c = (Comparison) e;
			Expression2 left = rewriteExpression(c.getLeft());
			Expression2 right = rewriteExpression(c.getRight());
			if (left == c.getLeft() && right == c.getRight()) return e;
			Comparison copy = new Comparison(left, c.getOperator(), right);
			copy.copyFrom(c);
			return copy;
		}
		if (e instanceof OrCondition)
		{
			OrCondition c = (OrCondition) e;
			Expression2 left = rewriteExpression(c.getLeft());
			Expression2 right = rewriteExpression(c.getRight());
			if (left == c.getLeft() && right == c.getRight()) return e;
			OrCondition copy = new OrCondition(left, c.getOperator(), right);
			copy.copyFrom(c);
			return copy;
		}
		if (e instanceof ParenExpr)
		{
			Expression2 inner = rewriteExpression(((ParenExpr) e).getInner());
			return inner == ((ParenExpr) e).getInner() ? e : new ParenExpr(inner);
		}
		if (e instanceof SubqueryExpression)
		{
			walkNested(((SubqueryExpression) e).getSubquery());
		}
		return e;
	}

	/** Rewrites a select item or operand that is not a condition: by default the arguments of a call. */
	protected BaseExpression rewriteNode(BaseExpression e) throws Exception
	{
		if (e instanceof Expression) return rewrite((Expression) e);
		if (e instanceof FunctionCall)
		{
			ExpressionList<Expression2> arguments = ((FunctionCall) e).getArguments();
			for (int i = 0; i < arguments.size(); i++)
			{
				Expression2 a = rewriteExpression(arguments.get(i));
				if (a != arguments.get(i)) arguments.set(i, a);
			}
			return e;
		}
		if (e instanceof CaseExpression)
		{
			BinaryExpression inner = ((CaseExpression) e).getExpression();
			Expression2 r = rewriteExpression(inner);
			if (r != inner && r instanceof BinaryExpression)
			{
				CaseExpression copy = new CaseExpression(e.hasAlias() ? e.getAlias() : null, (BinaryExpression) r);
				return copy;
			}
		}
		return e;
	}

	/** Rewrites a table of FROM: by default its derived table, its arguments and the joins that follow it. */
	protected ConnectionHandle2 visitTable(ConnectionHandle2 table) throws Exception
	{
		if (table.getSubquery() != null) walkNested(table.getSubquery());
		ConnectionHandle2.Builder b = null;
		if (table.getNested() != null)
		{
			ConnectionHandle2 nested = visitTable(table.getNested());
			if (nested != table.getNested()) b = table.toBuilder().nested(nested);
		}
		if (table.getArguments() != null)
		{
			rewriteAll(table.getArguments());
		}
		TableRef join = table.getJoin();
		if (join != null)
		{
			ConnectionHandle2 next = visitTable(join.getTable());
			Expression2 condition = rewriteExpression(join.getCondition());
			if (next != join.getTable() || condition != join.getCondition())
			{
				if (b == null) b = table.toBuilder();
				b.join(new TableRef(join.getType(), next, condition instanceof Expression ? (Expression) condition
					: condition == null ? null : new ParenExpr(condition), join.getUsing(), join.getHint()));
			}
		}
		return b == null ? table : b.build();
	}
}
