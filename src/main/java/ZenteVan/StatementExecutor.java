/*
 * Contract for running a query on a connection, with or without settings, for closing, and for
 * reading types, errors and a count afterwards.
 */
package ZenteVan;

public interface StatementExecutor
{
	void execute(Connection2 connection, SqlQuery statement) throws Exception;
	void executeWithOptions(Connection2 connection, SqlQuery statement, QuerySettings options) throws Exception;
	void close() throws Exception;
	int[] getColumnTypes() throws Exception;
	int getParamType(int index);
	Exception getError(int index);
	int getCount();
}
