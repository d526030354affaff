package ZenteVan;

/**
 * Says which functions of a query the data source evaluates itself (so the planner can push them
 * down): the definition a call resolves to, or null when the source does not know it.
 */
public interface ResultResolver2
{
	FunctionDef resolve(FunctionCall call, boolean aggregate) throws Exception;

	/** Whether the source can evaluate the call on the rows of that table. */
	boolean canResolve(ConnectionHandle2 table, FunctionCall call, boolean aggregate);
}
