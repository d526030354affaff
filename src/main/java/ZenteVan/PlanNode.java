package ZenteVan;

/**
 * A query as the planner left it: pushed down whole to the stage below, or split (tables read there,
 * the rest evaluated in the driver).
 */
public class PlanNode
{
	private final QueryPlan plan;
	private final QueryContext2 context;
	private final boolean pushedWhole;

	public PlanNode(QueryPlan plan, QueryContext2 context, boolean pushedWhole)
	{
		this.plan = plan;
		this.context = context;
		this.pushedWhole = pushedWhole;
	}

	public boolean isPushedWhole()
	{
		return pushedWhole;
	}

	/** Runs the query and gives its rows (at most maxRows when it is above 0). */
	public RowCursor getRowCursor(int maxRows) throws Exception
	{
		return plan.run(context, pushedWhole, maxRows);
	}
}
