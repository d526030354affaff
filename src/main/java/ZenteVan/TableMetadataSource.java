package ZenteVan;

import java.util.List;

/**
 * Retrieving columns and tables metadata
 */
public interface TableMetadataSource
{
    /**
     * Retrieve product name
     */
    public String getProductName();

    /**
     * Retrieve version name
     */
    public String getVersion();
        
    /**
     * Retrieve user schema names
     * @return Schema names
     */
    public List<String> getSchemaNames();

    /** 
     * Return table name
     *
     * @param tableName Table name
     */
    public String quoteIdentifier(String tableName);

    /**
     * Set any extra properties for the session
     *
     * @param Name
     * @param Value
     */    
    public void setProperty(String Name, String Value) throws Exception;

    /**
     * Get columns of the table
     * @param schema -- schema name of the table
     * @param table -- table name
     * @param criteria -- column name pattern
     * @return columns
     */
    public Tuple[] getColumns(String schema, String table, String criteria) throws Exception;

    /**
     * Get table names of the schema
     * @param schema -- schema name
     * @param table -- table name pattern
     * @param types -- table name types to retrieve
     */
    public Tuple[] getTables(String schema, String table, String types) throws Exception;

    /**
     * Get indexes of the table
     * @param schema
     * @param table
     * @param indexName
     * @return table indexes
     * @throws java.lang.Exception
     */
    public ColumnMetadata2[] getIndexes(String schema, String table, String indexName) throws Exception;

    /**
     * Get a runtime parameter value
     * @param name - parameter name
     *
     */
    public Object getParameter(ConnectionSetting name);

    /**
     * Register a table eventListener
     * @param eventListener
     */
    public void registerListener(FunctionDef eventListener);

    /**
     * Create a statement for executing queries
     */
    public ResultResolver2 createStatement(Command2 cmd);

    /**
     * @return Get an instance to get config information
     */
    public Logger2 getConfig();

    /**
     * Open a session to send queries
     * @throws java.lang.Exception
     */
    public ExpressionRewriter2 openSession() throws Exception;
}
