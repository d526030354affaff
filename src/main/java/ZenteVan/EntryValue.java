package ZenteVan;

/**
 * A data source that the remoting server publishes under a name
 * (EntryRegistry2): it connects and disconnects on the server's behalf.
 * ConnectionMetadataAdapter adapts the driver's connection to it.
 */
abstract class EntryValue
{
    /// Capabilities reported to the client for the TCP and data layers.
    protected final String tcpCaps;
    protected final String dataCaps;

    protected EntryValue(String tcpCaps, String dataCaps)
    {
        this.tcpCaps = tcpCaps;
        this.dataCaps = dataCaps;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    /// The tables (table types the connection lists as tables) matching the names (null: any).
    public abstract TableEntry[] getTables(String catalog, String schema, String table) throws Exception;

    /// The views matching the names (null: any).
    public abstract TableEntry[] getViews(String catalog, String schema, String table) throws Exception;

    /// The columns of the table as ColumnMetadata2 slots (see ColumnMetadata2).
    public abstract ColumnMetadata2[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    /// The stored procedures matching the names (null: any).
    public abstract ProcedureInfo[] getRoutines(String catalog, String schema, String procedure) throws Exception;

    /// The parameters of a stored procedure.
    public abstract ParameterDef[] listParameters(String catalog, String schema, String procedure) throws Exception;

    /// The tables, views and procedures of a schema.
    public abstract SchemaObjectInfo[] getSchemaObjects(String catalog, String schema) throws Exception;

    public abstract PreparedQueryInfo prepare(SqlQuery query) throws Exception;

    public abstract RowSource execute(PreparedQueryInfo prepared, QuerySettings settings) throws Exception;

    public abstract RowSource executeQuery(SqlQuery query, QuerySettings settings, int format) throws Exception;

    public abstract int executeUpdate(SqlQuery query, QuerySettings settings) throws Exception;

    public abstract RowSource executeSql(String query, QuerySettings settings) throws Exception;

    public abstract SqlQuery rewrite(SqlQuery query, QuerySettings settings) throws Exception;
}
