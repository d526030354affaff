package ZenteVan;

/**
 * The planning of one statement in the planner stage (EventStage): the statement's plan and
 * parameters, the planner options (NodeEvent), and the contexts of the queries planned in it.
 */
public class QueryPlan
{
	private final EventStage stage;
	private final Connection2 plan;
	private final QuerySettings parameters;
	private final NodeEvent event;

	QueryPlan(EventStage stage, Connection2 plan, QuerySettings parameters, NodeEvent event)
	{
		this.stage = stage;
		this.plan = plan;
		this.parameters = parameters;
		this.event = event;
	}

	/** The context of a query planned within parent (null at the top), bound to table (or null). */
	public QueryContext2 createContext(QueryContext2 parent, QuerySource query, ConnectionHandle2 table, QuerySettings parameters)
	{
		return new QueryContext2(parent, query, table, parameters != null || parent != null ? parameters : this.parameters);
	}

	public NodeEvent getEvent()
	{
		return event;
	}

	/** The rows of a planned query: BigQuery runs it whole, or its tables are read there and the rest is evaluated here. */
	RowCursor run(QueryContext2 context, boolean pushedWhole, int maxRows) throws Exception
	{
		return stage.run(plan, context.getParameters(), context.getQuery().getRoot(), pushedWhole, maxRows);
	}
}
