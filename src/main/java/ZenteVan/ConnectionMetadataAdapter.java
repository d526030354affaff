/*
 * Serves metadata lookups and query execution to EntryValue callers by forwarding them to a
 * ConnectionSettings2. Table and view listings share one path through getObjects; they differ only
 * in whether the NameSet's keys or its values are passed. A query is either prepared into a
 * PreparedQueryInfo, which carries a task plus its field and parameter descriptions, and later run
 * by execute, or it is built and run at once by executeQuery, executeUpdate or executeSql.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/// Adapts a ConnectionSettings2 connection to EntryValue.
class ConnectionMetadataAdapter extends EntryValue
{
    /// Wrapped connection object.
    private ConnectionSettings2 connection;

    /// Constructor.
    ///  connection The wrapped connection.
    public ConnectionMetadataAdapter(ConnectionSettings2 connection, String tcpCaps, String dataCaps)
    {
        super(tcpCaps, dataCaps);
        this.connection = connection;
    }

    @Override
    public void connect() throws Exception
    {
        // Opens only when the connection is not already connected, so repeated connect calls do
        // not reopen it.
        if (!connection.isConnected())
            connection.open();
    }

    @Override
    public void disconnect() throws Exception
    {
        connection.close();
    }

    @Override
    public TableEntry[] getTables(String catalog, String schema, String table) throws Exception
    {
        ConnectionOptions options = new ConnectionOptions();
        // Catalog-schema expansion follows the connection's setting, with true passed as the
        // fallback. Caching is always requested.
        options.expandCatalogSchemas = connection.getBoolean(ConnectionSetting.ExpandCatalogSchemas, true);
        options.useCache = true;
        NameSet nameMaps = connection.getNameSet();

        return connection.getObjects(catalog, schema, table, nameMaps.getKeys(), options);
    }

    @Override
    public TableEntry[] getViews(String catalog, String schema, String table) throws Exception
    {
        ConnectionOptions options = new ConnectionOptions();
        options.expandCatalogSchemas = connection.getBoolean(ConnectionSetting.ExpandCatalogSchemas, true);
        options.useCache = true;
        NameSet nameMaps = connection.getNameSet();

        return connection.getObjects(catalog, schema, table, nameMaps.getValues(), options);
    }

    @Override
    public ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception
    {
        // The catalog argument is not passed on, so indexes are looked up by schema and table
        // only.
        return connection.getIndexes(schema, table, null);
    }

    @Override
    public ColumnMetadata2[] getColumns(String catalog, String schema, String table) throws Exception
    {
        return connection.getColumnCatalog().getColumns(catalog, schema, table, null);
    }

    @Override
    public ParameterDef[] listParameters(String catalog, String schema, String procedure) throws Exception
    {
        return new CatalogLookup(connection, null).getProcedureColumns(catalog, schema, procedure);
    }

    @Override
    public ProcedureInfo[] getRoutines(String catalog, String schema, String table) throws Exception
    {
        return connection.getColumnCatalog().getProcedures(catalog, schema, table);
    }

    @Override
    public SchemaObjectInfo[] getSchemaObjects(String catalog, String schema) throws Exception
    {
        return connection.findSchemaObjects(catalog, schema, null, false).toArray();
    }

    @Override
    public PreparedQueryInfo prepare(SqlQuery query) throws Exception
    {
        BaseTask task = connection.getTaskFactory().create(connection, query);
        // The result is marked as a select when the statement type is SELECT. Its fields and
        // parameters are read from the same task through getFields and getParameters.
        PreparedQueryInfo result = new PreparedQueryInfo(query.getStatementType() == StatementType.SELECT);
        result.setTask(task);
        result.setFields(getFields(task));
        result.setParameters(getParameters(task));
        return result;
    }

    @Override
    public RowSource execute(PreparedQueryInfo prepared, QuerySettings settings) throws Exception
    {
        return ((BaseTask) prepared.getTask()).execute(settings);
    }

    @Override
    public RowSource executeQuery(SqlQuery query, QuerySettings settings, int format) throws Exception
    {
        return new TaskBuilder().create(connection, query).execute(settings);
    }

    @Override
    public int executeUpdate(SqlQuery query, QuerySettings settings) throws Exception
    {
        // The row source is closed in finally, so it is released even when reading the update
        // count throws.
        RowSource r = new TaskBuilder().create(connection, query).execute(settings);
        try
        {
            return r.getUpdateCount();
        }
        finally
        {
            r.close();
        }
    }

    @Override
    public RowSource executeSql(String query, QuerySettings settings) throws Exception
    {
        BaseTask task = connection.getTaskFactory().create(connection, 4, query);
        ParameterSet m = null;
        // For each setting that has no value, the SQL type is taken from the described parameter
        // at the same position. describeParameters runs at most once, on the first such setting,
        // and does not run at all if every setting has a value.
        if (settings != null && settings.size() > 0)
            for (int i = 0; i < settings.size(); i++)
            {
                Parameter parameter = settings.get(i);
                if (parameter.getValue() == null)
                {
                    if (m == null)
                        m = connection.describeParameters(null, null, query);
                    parameter.setSqlType(m.get(i).getDataType());
                }
            }
        return task.execute(settings);
    }

    @Override
    public SqlQuery rewrite(SqlQuery query, QuerySettings settings) throws Exception
    {
        return query;
    }

    ///  task Task to explain.
    ///  return Cursor fields for the query.
    private static ColumnDescriptor2[] getFields(BaseTask task) throws Exception
    {
        RowSource r = null;
        try
        {
            // The task is switched to mode 2 only to read the column definitions. The finally
            // block sets mode 0 and closes the row source even when opening or conversion fails.
            task.setMode(2);
            r = task.open();
            return FieldConverter.toDescriptors(r.getColumnDefinitions());
        }
        finally
        {
            task.setMode(0);
            if (r != null)
                r.close();
        }
    }

    ///  task Task to explain.
    ///  return Parameters of the query.
    private static Parameter[] getParameters(BaseTask task) throws Exception
    {
        // A task without a plan reports no parameters.
        if (task.getPlan() == null)
            return new Parameter[0];

        List<Parameter> parms = new ArrayList<Parameter>();
        // Only literals marked as parameters are kept, in plan order, each with its name and a
        // null value.
        for (Literal lit : task.getPlan().getLiterals())
            if (lit.isParameter())
                parms.add(new Parameter(lit.getParameterName(), null));

        return parms.toArray(new Parameter[0]);
    }
}
