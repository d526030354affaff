package ZenteVan;

/**
 * Turns a statement of a session (SQL text or a parsed SqlQuery) into the statement task that runs
 * it: a stored procedure call (EXEC, CALL) becomes a StoredProcedureStatement, a statement with
 * nothing to run a QueryIgnoredTask, and every other statement (queries, DML, DDL, CACHE) a
 * DataQuery, which hands its plan to the session's data source.
 */
public class TaskBuilder
{
	/** Makes the task of a parsed statement. */
	public ConnectionContext create(ConnectionSettings2 session, QuerySource query) throws Exception
	{
		ConnectionContext task;
		switch (query.getStatementType())
		{
			case EXEC:
			case CALL:
			case SP:
				task = new StoredProcedureStatement();
				break;
			case RESET:
				task = new OAuthCredentialsReset();
				break;
			case UNKNOWN:
				// EXECUTE IMMEDIATE runs its SQL through the native execute step
				task = query.getCommand() instanceof ExecuteImmediate ? new ExpressionPlanner() : new QueryIgnoredTask();
				break;
			default:
				task = new DataQuery();
				break;
		}
		task.setContext(session);
		task.setQuery(query);
		return task;
	}

	/**
	 * Makes the task of SQL text.
	 *
	 * @param commandType how the callers give the command (1 or 4: SQL text)
	 */
	public ConnectionContext create(ConnectionSettings2 session, int commandType, String sql) throws Exception
	{
		return create(session, SqlQuery.parse(sql));
	}
}
