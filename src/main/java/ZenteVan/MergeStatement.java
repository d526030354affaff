package ZenteVan;

/**
 * A MERGE statement: MERGE target USING source ON condition WHEN MATCHED THEN actions
 * (MergeUpdateAction, MergeDeleteAction), in the dialect it was made for.
 */
public class MergeStatement
{
	private final Object dialect;
	private ConnectionHandle2 target;
	private ConnectionHandle2 source;
	private Expression condition;
	private ExpressionList actions = new ExpressionList();

	public MergeStatement(Object dialect)
	{
		this.dialect = dialect;
	}

	public Object getDialect()
	{
		return dialect;
	}

	public ConnectionHandle2 getTarget()
	{
		return target;
	}

	public void setTarget(ConnectionHandle2 target)
	{
		this.target = target;
	}

	public ConnectionHandle2 getSource()
	{
		return source;
	}

	public void setSource(ConnectionHandle2 source)
	{
		this.source = source;
	}

	/** The ON condition that matches a source row to a target row. */
	public Expression getCondition()
	{
		return condition;
	}

	public void setCondition(Expression condition)
	{
		this.condition = condition;
	}

	/** The actions on matched rows, in order. */
	public ExpressionList getActions()
	{
		return actions;
	}

	public void setActions(ExpressionList actions)
	{
		this.actions = actions;
	}
}
