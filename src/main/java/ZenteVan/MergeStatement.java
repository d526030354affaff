package ZenteVan;

/**
 * A MERGE statement: MERGE target USING source ON condition WHEN MATCHED THEN actions
 * (MergeUpdateAction, MergeDeleteAction) and WHEN NOT MATCHED THEN an INSERT (a StatementBase),
 * in the dialect it was made for.
 */
public class MergeStatement extends Command2
{
	private ConnectionHandle2 source;
	private Expression condition;
	private ExpressionList actions = new ExpressionList();

	public MergeStatement(Object dialect)
	{
		super(dialect);
		this.type = StatementType.MERGE;
	}

	/** The table the statement changes (its getTable()). */
	public ConnectionHandle2 getTarget()
	{
		return table;
	}

	public void setTarget(ConnectionHandle2 target)
	{
		this.table = target;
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

	@Override
	public Object clone()
	{
		MergeStatement copy = new MergeStatement(dialect);
		copy.copyFrom(this);
		copy.source = source == null ? null : (ConnectionHandle2) source.clone();
		copy.condition = condition == null ? null : (Expression) condition.clone();
		copy.actions = new ExpressionList(actions);
		return copy;
	}
}
