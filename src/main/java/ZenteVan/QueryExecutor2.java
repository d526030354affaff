package ZenteVan;

import java.util.Hashtable;

public interface QueryExecutor2 {
    ResultSet2 execute(Connection4 connection, ConnectionSettings2 connOptions,
            ExecutionContext4 queryOptions, Hashtable parameterValues, Connection2 queryTokens,
            LogSink2 log, Object nonStandardOptions, int settingsIndex) throws SqlException;
}
