/*
 * A result planner that puts this resolver's table reference on the query context before building
 * each PlanNode, so the new node is created with that table set.
 */
package ZenteVan;

abstract class AbstractTableResolver
  extends AbstractResultPlanner
{
  private ConnectionHandle2 tableReference = null;

  protected AbstractTableResolver(QueryContext2 context, ResultResolver2 resultHandler)
  {
    super(context, resultHandler);
  }

  @Override
  protected PlanNode buildNode(QueryPlan queryPlanner, QueryContext2 context,
      boolean writeEnabled) throws Exception
  {
    context.setTable(tableReference);
    return new PlanNode(queryPlanner, context, writeEnabled);
  }
}
