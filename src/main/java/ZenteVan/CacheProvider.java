package ZenteVan;

/** Plans and runs a statement whose result comes through a cache of the session. */
public interface CacheProvider
{
	/** Makes the plan of the statement. */
	Connection2 prepare(LogSink2 request) throws Exception;

	/** Runs a plan with its parameters; maxRows -1 reads all rows. */
	RowCursor execute(Connection2 plan, QuerySettings parameters, int maxRows) throws Exception;
}
