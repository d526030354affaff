package ZenteVan;

import java.util.List;

/**
 * The visit context of the normaliser's query visitors (the statement being visited, within the
 * context of the statement around it), and the walker that carries a query visitor into the queries
 * nested in a statement: the derived tables of FROM and of the joins, and the subqueries of the
 * select list, WHERE, GROUP BY, HAVING, ORDER BY and the join conditions.
 */
public class CriteriaVisitor
{
	// the walker: the visitor it carries and the context of the statements it walks
	private final QueryVisitor visitor;
	private final List<Exception> errors;
	private final CatalogProvider catalog;
	private final CriteriaVisitor context;
	// the context: its statement and the context around it
	private final Command2 statement;
	private final CriteriaVisitor outer;

	/**
	 * A walker applying visitor to the queries nested in the statements it is given.
	 * @param context the visit context of those statements
	 */
	public CriteriaVisitor(QueryVisitor visitor, List<Exception> errors, CatalogProvider catalog, CriteriaVisitor context)
	{
		this.visitor = visitor;
		this.errors = errors;
		this.catalog = catalog;
		this.context = context;
		this.statement = context == null ? null : context.statement;
		this.outer = context == null ? null : context.outer;
	}

	private CriteriaVisitor(Command2 statement, CriteriaVisitor outer)
	{
		this.visitor = null;
		this.errors = null;
		this.catalog = null;
		this.context = null;
		this.statement = statement;
		this.outer = outer;
	}

	/** The context of a statement visited at the top. */
	public static CriteriaVisitor forNode(Command2 node)
	{
		return new CriteriaVisitor(node, null);
	}

	public static CriteriaVisitor forQuery(Command2 query)
	{
		return forNode(query);
	}

	/** The statement of this context. */
	public Command2 getStatement()
	{
		return statement;
	}

	/** The context of the statement around this one, or null at the top. */
	public CriteriaVisitor getOuter()
	{
		return outer;
	}

	public boolean isNested()
	{
		return outer != null;
	}

	/** The statement visited at the top. */
	public Command2 getRoot()
	{
		CriteriaVisitor c = this;
		while (c.outer != null) c = c.outer;
		return c.statement;
	}

	public List<Exception> getErrors()
	{
		return errors;
	}

	/** Applies the visitor to every query nested in the statement (not to the statement itself). */
	public void process(Command2 node) throws Exception
	{
		if (node instanceof SchemaRefNode)
		{
			process(((SchemaRefNode) node).getLeft());
			process(((SchemaRefNode) node).getRight());
			return;
		}
		if (node instanceof RootNode)
		{
			RootNode query = (RootNode) node;
			for (ConnectionHandle2 table : query.getTables()) walkTable(node, table);
			for (BaseExpression item : query.getColumns()) walkExpression(node, item);
			walkExpression(node, query.getWhere());
			for (Expression2 item : query.getGroupBy()) walkExpression(node, item);
			walkExpression(node, query.getHaving());
			for (OrderByItem item : query.getOrderBy()) walkExpression(node, item.getExpression());
		}
		else if (node instanceof StatementBase)
		{
			StatementBase statement = (StatementBase) node;
			if (statement.getSelect() != null) visitNested(node, statement.getSelect());
			walkExpression(node, statement.getWhere());
			for (List<Expression2> row : statement.getRows())
			{
				for (Expression2 value : row) walkExpression(node, value);
			}
		}
	}

	private void walkTable(Command2 owner, ConnectionHandle2 table) throws Exception
	{
		for (ConnectionHandle2 t : table.getJoinedTables())
		{
			if (t.getSubquery() != null) visitNested(owner, t.getSubquery());
			if (t.getNested() != null) walkTable(owner, t.getNested());
			if (t.getArguments() != null)
			{
				for (Expression2 argument : t.getArguments()) walkExpression(owner, argument);
			}
			if (t.getJoin() != null) walkExpression(owner, t.getJoin().getCondition());
		}
	}

	private void walkExpression(Command2 owner, Expression2 e) throws Exception
	{
		if (e == null) return;
		if (e instanceof WrappedExpression)
		{
			visitNested(owner, ((WrappedExpression) e).getExpression());
			return;
		}
		if (e instanceof SubqueryExpression)
		{
			visitNested(owner, ((SubqueryExpression) e).getSubquery());
			return;
		}
		for (Expression2 child : ExpressionUtil.children(e)) walkExpression(owner, child);
	}

	private void visitNested(Command2 owner, RootNode query) throws Exception
	{
		if (query == null || visitor == null) return;
		CriteriaVisitor around = context != null && context.statement == owner ? context : new CriteriaVisitor(owner, context);
		visitor.visit(query, catalog, new CriteriaVisitor(query, around));
	}
}
