/*
 * Declares one operation that executes against a connection with settings and parameter values,
 * yielding a RowCursor.
 */
package ZenteVan;

import java.util.Hashtable;

public interface QueryExecutor2 {
    RowCursor execute(ConnectionImpl connection, ConnectionSettings2 connOptions,
            ExecutionContext4 queryOptions, Hashtable parameterValues, Connection2 queryTokens,
            LogSink2 log, Object nonStandardOptions, int settingsIndex) throws SqlException;
}
