package ZenteVan;

import java.util.List;

/**
 * Base of the query normaliser's visitors: each is given a statement, the catalog and the visit
 * context, and rewrites the statement in place. The errors a visitor meets go to the shared list
 * when it is run by {@link #rewrite}.
 */
abstract class QueryVisitor
{
	protected final QueryVisitor parent;
	protected final List<Exception> errors;

	protected QueryVisitor(QueryVisitor parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}

	/** Rewrites the statement (and, through a {@link CriteriaVisitor}, the queries nested in it). */
	public abstract void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception;

	/**
	 * The visitors' first step: visits both sides of a set operation; else runs a CriteriaVisitor over
	 * a statement of the given type and gives it back to be rewritten. Null when nothing is left to do.
	 */
	protected <T extends Command2> T enter(Command2 statement, Class<T> type, CatalogProvider catalog,
		CriteriaVisitor context) throws Exception
	{
		if (statement instanceof SchemaRefNode)
		{
			visit(((SchemaRefNode) statement).getLeft(), catalog, context);
			visit(((SchemaRefNode) statement).getRight(), catalog, context);
			return null;
		}
		if (!type.isInstance(statement)) return null;

		new CriteriaVisitor(this, errors, catalog, context).process(statement);
		return type.cast(statement);
	}

	/** Runs {@link #visit}, keeping an error it throws in the error list. */
	public void rewrite(Command2 statement, CatalogProvider catalog, CriteriaVisitor context)
	{
		try
		{
			visit(statement, catalog, context);
		}
		catch (Exception e)
		{
			if (errors == null) throw new IllegalStateException(e);
			errors.add(e);
		}
	}

	/** The visitor that started this one, or null. */
	public QueryVisitor getParent()
	{
		return parent;
	}

	public List<Exception> getErrors()
	{
		return errors;
	}
}
