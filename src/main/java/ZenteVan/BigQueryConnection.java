package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves getColumns, getTableData and execute from an in-memory table cache held per instance.
 * Every other catalog call goes to the delegate when there is one. Without a delegate these calls
 * return empty arrays, except getKeys, getKeyInfo and parse, which return null.
 */
public class BigQueryConnection implements TableDataProvider, ColumnCatalog {

    /**
     * Static, so one lock is shared by every instance, even though each instance has its own table
     * cache.
     */
    private static Object LOCK = new Object();

    private ConnectionSettings2 connection;
    private ColumnCatalog delegate;

    private TableCache tableCache;

    /**
     * Creates a new instance that forwards metadata requests to the given delegate.
     *
     * @param properties The connection properties.
     * @param delegate   The catalog to forward requests to (may be null).
     */
    public BigQueryConnection(TableMetadataSource properties, ColumnCatalog delegate) {
        // The properties must be a ConnectionSettings2, or this cast throws ClassCastException.
        this.connection = (ConnectionSettings2) properties;
        this.delegate = delegate;
        tableCache = new TableCache();
    }

    @Override
    public boolean isEnabled() throws Exception {
        // Without a delegate the catalog always reports itself enabled, and setEnabled has no
        // effect.
        return (delegate != null ? delegate.isEnabled() : true);
    }

    @Override
    public void setEnabled(boolean isEnabled) throws Exception {
        if (delegate != null) {
            delegate.setEnabled(isEnabled);
        }
    }

    @Override
    public void beginTransaction() throws Exception {
        if (delegate != null) {
            delegate.beginTransaction();
        }
    }

    @Override
    public void commitTransaction() throws Exception {
        if (delegate != null) {
            delegate.commitTransaction();
        }
    }

    @Override
    public void rollbackTransaction() throws Exception {
        if (delegate != null) {
            delegate.rollbackTransaction();
        }
    }

    @Override
    public void setMaxRows(int maxRows) throws Exception {
        if (delegate != null) {
            delegate.setMaxRows(maxRows);
        }
    }

    @Override
    public void closeResources() throws Exception {
    }

    @Override
    public NamedChoice[] getCatalogs() throws Exception {
        if (delegate != null) {
            return delegate.getCatalogs();
        }

        return new NamedChoice[0];
    }

    @Override
    public Tuple[] getSchemas(String catalog) throws Exception {
        if (delegate != null) {
            return delegate.getSchemas(catalog);
        }

        return new Tuple[0];
    }

    @Override
    public TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        if (delegate != null) {
            return delegate.getTables(catalog, schema, table, types);
        }

        return new TableEntry[0];
    }

    /**
     * Returns the column schema of a cached table, or an empty array if the table is not cached.
     */
    @Override
    public ColumnMetadata2[] getColumns(String catalog, String schema, String table, String columnName)
        throws Exception {

        // create is false, so asking for columns never adds a table to the cache. An unknown table
        // yields an empty array, never null.
        CachedTable cachedTable = lookupTable(ConnectionHandle2.builder(catalog, schema, table).build(), false);
        if(cachedTable == null){
            return new ColumnMetadata2[0];
        }
        return cachedTable.getColumnSchema();
    }

    @Override
    public ForeignKeyInfo[] getKeys(String catalog, String schema, String table) throws Exception {

        if (delegate != null) {
            return delegate.getKeys(catalog, schema, table);
        }

        // Without a delegate this returns null, not an empty array.
        return null;
    }

    @Override
    public PrimaryKeyInfo[] getKeyInfo(String catalog, String schema, String table, int scope) throws Exception {

        if (delegate != null) {
            return delegate.getKeyInfo(catalog, schema, table, scope);
        }

        return null;
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String table) throws Exception {

        if (delegate != null) {
            return delegate.getProcedures(catalog, schema, table);
        }

        return new ProcedureInfo[0];
    }

    @Override
    public MetadataRow[] getSpecialColumns(String catalog, String schema, String table) throws Exception {

        if (delegate != null) {
            return delegate.getSpecialColumns(catalog, schema, table);
        }

        return new MetadataRow[0];
    }

    @Override
    public DataTypeInfo[] getTypeInfo(String catalog, String schema, String type) throws Exception {

        if (delegate != null) {
            return delegate.getTypeInfo(catalog, schema, type);
        }

        return new DataTypeInfo[0];
    }

    @Override
    public MetadataRow[] getSuperTables(String catalog, String schema, String table) throws Exception {

        if (delegate != null) {
            return delegate.getSuperTables(catalog, schema, table);
        }

        return new MetadataRow[0];
    }

    @Override
    public DataTypeInfo[] getSuperTypes(String catalog, String schema, String type) throws Exception {

        if (delegate != null) {
            return delegate.getSuperTypes(catalog, schema, type);
        }

        return new DataTypeInfo[0];
    }

    /**
     * Opens a connection through the delegate, falling back to a local execution context.
     */
    @Override
    public Connection2 openConnection(LogSink2 pool) throws Exception {

        Connection2 connection = null;
        if (delegate != null) {
            connection = delegate.openConnection(pool);
        }

        // The delegate may itself return null, so the local context is also the fallback in that
        // case.
        if (connection == null) {
            connection = new ExecutionContext2(this.connection, pool);
        }

        return connection;
    }

    @Override
    public ParsedResult parse(Connection2 connection) throws Exception {

        if (delegate != null) {
            return delegate.parse(connection);
        }

        return null;
    }

    /**
     * Executes a query against the table cache and returns a cursor to access the results.
     */
    @Override
    public RowCursor execute(Connection2 connection, QuerySettings args, int maxRows) throws Exception {

        // The plan is tested in this order, and the first match wins. A SELECT returns its rows at
        // once. An INSERT reports 1 affected record. DROP, TRUNCATE and CREATE, and any other
        // plan, report 0.
        QuerySource querySource = connection.getResultSet().getPlan();

        int recordsAffected = 0;
        if (querySource.getRoot() != null) {
            return selectRows(querySource, args);
        } else if (querySource.getInsert() != null) {
            recordsAffected = insertRow(querySource.getInsert(), args);
        } else if (querySource.getType() == StatementType.DROP_TABLE) {
            dropTable(querySource);
        } else if (querySource.getType() == StatementType.TRUNCATE) {
            truncateTable(querySource);
        } else if (querySource.getCreateTable() != null) {
            createTable(querySource.getCreateTable());
        }

        return emptyResult(recordsAffected);
    }

    @Override
    public void initialize() throws Exception {
    }

    @Override
    public void shutdown() throws Exception {
    }

    @Override
    public void refresh() throws Exception {
    }

    @Override
    public ColumnCatalog getDelegate() throws Exception {
        return delegate;
    }

    @Override
    public void release(Connection2 connection) throws Exception  {
    }

    /**
     * Clears the table cache.
     */
    public void clearCache() {

        tableCache.clear();
    }

    /**
     * Retrieves a snapshot of the rows for the specified table.
     *
     * @param tableHandle The table used to look up the cached table data.
     */
    public InsertedRow[] getTableData(ConnectionHandle2 tableHandle) throws Exception {

        // Always returns an array, empty when the table is not cached. The array is new, but the
        // row objects are the cached ones.
        InsertedRow[] rows = new InsertedRow[0];

        CachedTable table = lookupTable(tableHandle, false);
        if (table != null) {

            List<InsertedRow> tableRows = table.getRows();
            rows = tableRows.toArray(new InsertedRow[tableRows.size()]);
        }

        return rows;
    }

    /**
     * Binds a single row into a table's cache.
     *
     * @param table       The table the rows are being bound into.
     * @param expressions The list of expressions providing the data to be bound.
     * @param values      The values providing the array of data.
     * @return {@link #bindRowsWithKeys(CachedTable, ExpressionList, ArrayList, Vector, int)}
     */
    public int bindRows(CachedTable table, ExpressionList<BaseExpression> expressions, Vector values, int flags) throws Exception {
        return bindRowsWithKeys(table, expressions, null, values, flags);
    }

    /**
     * Binds a single row into a table's cache.
     *
     * @param table        The table the rows are being bound into.
     * @param expressions  The list of expressions providing the data to be bound.
     * @param simpleColumnList
     * @param values       The values providing the array of data.
     */
    public int bindRowsWithKeys(CachedTable table, ExpressionList<BaseExpression> expressions, ArrayList<String> simpleColumnList, Vector values, int flags) throws Exception {

        // The column map is null while the table has no schema, as for a table just created by
        // lookupTable with create set.
        HashMap columns = table.getColumnMap();
        if (columns == null) {
            columns = collectColumns(table, expressions, simpleColumnList);
        } else if (flags == 0){
            // The table already has a column list; bind the expressions again
            // so that columns not yet known are added to it.
            int size = expressions.size();
            // Runs only when flags is 0. A non-zero flags keeps the existing column list
            // unchanged.
            for (int i = 0; i < size; i++) {
                table.bindColumn(expressions.get(i));
            }
        }

        // Wrap the values into a row record
        LogTarget actualValues = new LogTarget("");
        // Each column's value is read from values at the index the column map gives. Every mapped
        // index must be below values.size(), or Vector.get throws.
        for (Object name : columns.keySet()) {
            Object value = values.get((Integer) columns.get(name));
            // Both a real null and Markers.NULL_VALUE are stored as null. Any other value is
            // stored as its toString().
            actualValues.setValue((String) name, value == null || value == Markers.NULL_VALUE ? null : value.toString());
        }
        SchemaConnection record = new SchemaConnection(actualValues, true);

        // And then insert the row
        table.addRow(record);

        // Always 1, since exactly one row is added per call.
        return 1;
    }

    /**
     * Retrieves the cached data for the specified table.
     *
     * @param table The table used to look up the cached table data.
     * @return The cached table, or null if it is not cached.
     */
    @Override
    public CachedTable getCachedTable(ConnectionHandle2 table) throws Exception {
        return lookupTable(table, false);
    }

    /**
     * Looks up the cached table, optionally creating a new cached table
     * with no schema defined.
     * @param tableId The table used to look up the cached table data.
     * @param create  Creates the table if one does not exist.
     */
    public CachedTable findTable(ConnectionHandle2 tableId, boolean create) throws Exception {
        return lookupTable(tableId, create);
    }

    /**
     * Removes the specified table from the cache.
     *
     * @param table The table to remove.
     * @return true if the specified table was found and removed, false otherwise.
     */
    public boolean removeTable(CachedTable table) {
        return tableCache.removeTableEntry(table);
    }

    /**
     * Executes a 'DROP TABLE table' statement.
     *
     * @param query The drop table statement to execute.
     */
    public void dropTable(QuerySource query) throws Exception {

        // Remove the table from the cache
        ConnectionHandle2 table = query.getTableHandle();

        // Only the first matching table is removed. An exact catalog, schema and name match is
        // tried before a name-only match.
        synchronized (LOCK) {
            if (tableCache.containsTable(table)) {
                tableCache.removeTable(table);
            }
        }
    }

    /**
     * Executes a 'TRUNCATE TABLE table' statement.
     *
     * @param query The truncate table statement to execute.
     */
    public void truncateTable(QuerySource query) throws Exception {

        // Look up the table to truncate
        ConnectionHandle2 table = query.getTableHandle();

        synchronized (LOCK) {
            // A table that is not cached is left alone and raises no error.
            if (tableCache.containsTable(table)) {

                CachedTable cachedTable = tableCache.findTable(table);
                if (cachedTable != null) {
                    // Clear all rows from the cached table
                    cachedTable.clearRows();
                }
            }
        }
    }

    /**
     * Executes a 'CREATE TABLE table (cols ...)' statement.
     *
     * @param query The create table statement to execute.
     */
    public void createTable(CreateTableStatement query) throws Exception {

        // Look up the table at the target location
        ConnectionHandle2 table = query.getTableHandle();

        // An existing table is an error unless the statement allows it. With IF NOT EXISTS, the
        // existing table and its rows stay unchanged.
        if (tableCache.containsTable(table) && query.allowExisting() == false) {
            throw ErrorBuilder.createFormatted(ErrorCategory.BULK, "The table [{0}] already exists.", new Object[]{table.getTable()});
        }

        // An existing table stays as it is (IF NOT EXISTS)
        if (tableCache.containsTable(table)) {
            return;
        }

        // Create a new table schema based on the column definitions of the statement
        List columns = new ArrayList();
        // Ordinals start at 0 and follow the order of the column definitions. The precision is
        // passed for both the size and the precision argument.
        int ordinal = 0;

        for (ColumnDefinition column : query.getColumnDefinitions()) {
            columns.add(new ColumnMetadata2(ordinal++, null, null, table.getTable(), null, column.name, column.name,
                            sqlTypeOf(column.getTypeName()), StringUtil.toInt(column.precision, 0),
                            StringUtil.toInt(column.precision, 0), StringUtil.toInt(column.scale, 0),
                            false, false, false, column.nullable, false, column.primaryKey, false,
                            column.getTypeName(), column.defaultValue, null));
        }

        // The new table starts with no rows.
        storeTable(new CachedTable(table, columns));
    }

    // ***********************************************************************
    // Private methods
    // ***********************************************************************

    // Stores a table in the cache.
    private void storeTable(CachedTable table) throws Exception {

        synchronized (LOCK) {
            tableCache.addTable(table);
        }
    }

    // Filters the cached rows of a table and creates a row cursor object.
    private RowCursor selectRows(QuerySource querySource, QuerySettings args) throws Exception {

        RootNode query = querySource.getRoot();
        String tableName = query.getTableName();
        List<InsertedRow> rows = new ArrayList<InsertedRow>();
        ColumnMetadata2[] schema = null;

        // Only the lookup runs under the lock. filterRows copies the matching rows into a new
        // list, so the cached list is not kept by the result.
        synchronized (LOCK) {
            // Find the table within the cache
            CachedTable table = lookupTable(query.getTable(), false);

            if (table != null) {
                rows = table.getRows();
                schema = table.getColumnSchema();
            }
        }

        // A table that is not cached gives an empty schema and no rows, not an error.
        if (schema == null) {
            schema = new ColumnMetadata2[0];
        }

        // Apply the WHERE clause to the rows
        rows = filterRows(rows, query.getWhere(), args);

        // Create a schema table and use that to reevaluate the query
        Hashtable schemaTable = new Hashtable<>();
        // The schema table is keyed by the lower-cased table name.
        schemaTable.put(tableName.toLowerCase(), new ColumnList(schema));

        // Build the row set over the filtered rows; it evaluates the select list against the schema table
        RowSet rowSet = new RowSet(connection, query, rows);
        rowSet.setNullValue(Markers.NULL_VALUE);
        rowSet.setSchemas(schemaTable);

        return rowSet;
    }

    private int insertRow(StatementBase query, QuerySettings args) throws Exception {

        int rowsInserted = 0;
        Object value = null;
        new ArrayList<>(query.getColumns().size());

        // Find or create the cached table
        CachedTable table = lookupTable(query.getTable(), true);

        ExpressionList<BaseExpression> expressionRows = query.getColumns();

        int index;
        int count = expressionRows.size();

        // Bind the schema to the cached table object
        for (int i = 0; i < count; i++) {
            table.bindColumn((BaseExpression) expressionRows.get(i));
        }

        // Get the list of cached columns
        int paramPos = 0;
        int columnCount = table.getColumnCount();
        Vector row = new Vector(columnCount);
        // setSize fills the vector with nulls. Columns not named in the INSERT therefore stay
        // null.
        row.setSize(columnCount);
        // Now, bind all of the expressions into this table
        for (int j = 0; j < count; j++) {
            BaseExpression expression = (BaseExpression) expressionRows.get(j);
            // Values pair with columns by position. Every value node must be a Literal, or the
            // casts below throw.
            Expression2 valueNode = query.getValues().get(j);

            index = table.getColumnIndex(expression.getName());
            // A null args is treated as zero parameters, so any placeholder then fails to bind.
            int valueCount = (args == null ? 0 : args.size());

            // Check to see if the expression represents a parameter
            if (((Literal) valueNode).isParameter()) {
                // Pair it to a parameter value
                if (paramPos >= valueCount) {
                    throw ErrorBuilder.createFormatted(ErrorCategory.BULK, "Unable to bind the parameter: {0}.",
                            new Object[]{((Literal) valueNode).getParameterName()});
                }

                Parameter param = args.get(paramPos++);
                if (param == null) {
                    throw ErrorBuilder.createFormatted(ErrorCategory.BULK, "Unable to bind the parameter: {0}.",
                            new Object[]{((Literal) valueNode).getParameterName()});
                }

                value = param.getValueAsString();

            } else {
                // Use the literal value of the expression
                LiteralValue newValue = ((Literal) valueNode).getValue();

                if (ValueKind.NULL == newValue.getType()) {
                    value = null;
                } else {
                    value = newValue.asString((String) null);

                }
            }
            // A null is stored as Markers.NULL_VALUE. bindRowsWithKeys turns that marker back into
            // null.
            row.set(index, value == null ? Markers.NULL_VALUE : value);
        }

        bindRows(table, query.getColumns(), row, 0);
        rowsInserted += 1;
        return rowsInserted;
    }

    // Finds a table in the cache
    private CachedTable lookupTable(ConnectionHandle2 tableId, boolean create) throws Exception {
        CachedTable cachedTable = null;

        // A name-only match also counts, so a handle with a different catalog or schema can return
        // a cached table that shares its name.
        if (tableCache.containsTable(tableId)) {
            cachedTable = tableCache.findTable(tableId);

        } else if (create) {
            // Create a new cached table object with no schema
            cachedTable = new CachedTable(tableId, null);
            tableCache.addTable(cachedTable);
        }

        return cachedTable;
    }

    // Returns a row cursor object that reports only the number of affected records.
    private RowCursor emptyResult(int recordsAffected) throws Exception {

        return new TaskRunner(connection, null).setUpdateCount(recordsAffected).build();
    }

    // Applies filters to the list of rows
    private List<InsertedRow> filterRows(List<InsertedRow> rows, Expression2 criteria,
                                                      QuerySettings args) throws Exception {

        List<InsertedRow> filteredRows = new ArrayList<InsertedRow>();

        // Keep only the rows matching the filter
        for (InsertedRow row : rows) {
            if (matchesCondition(row, criteria, args)) {
                filteredRows.add(row);
            }
        }

        return filteredRows;
    }

    // Determines whether or not the row matches the expression tree.
    private boolean matchesCondition(InsertedRow row, Expression2 criteria,
                                     QuerySettings parameters) throws Exception {

        // A null or unrecognised criteria falls through to the final return true, so a query
        // without WHERE keeps every row.
        if (criteria instanceof OrCondition) {
            // Evaluate an 'and' condition
            if (((OrCondition) criteria).getOperator() == LogicalOperator.And) {
                // The && and || operators short-circuit, so the right branch is evaluated only
                // when the left one does not already decide the result.
                return matchesCondition(row, ((OrCondition) criteria).getLeft(), parameters)
                        &&
                        matchesCondition(row, ((OrCondition) criteria).getRight(), parameters);

            } else if (((OrCondition) criteria).getOperator() == LogicalOperator.Or) {
                // Evaluate an 'or' condition
                return matchesCondition(row, ((OrCondition) criteria).getLeft(), parameters)
                        ||
                        matchesCondition(row, ((OrCondition) criteria).getRight(), parameters);
            }

        } else if (criteria instanceof Comparison) {
            // Evaluate a comparison condition
            String rightValue;
            Comparison comparison = (Comparison) criteria;

            // A function call on either side is rejected, and the error ends the whole SELECT.
            if ((comparison.getLeft() instanceof FunctionCall) ||
                    (comparison.getRight() instanceof FunctionCall)) {
                throw ErrorBuilder.create(ErrorCategory.BULK, "This query expression is not supported.");
            }

            // The comparison operator is not read. Every comparison is tested as a
            // case-insensitive string equality.
            try {
                // Extract the parameter value (if it is parameterized)
                Parameter param = null;
                if (comparison.getRight() instanceof Literal && ((Literal) comparison.getRight()).isParameter()) {
                    // A parameter is looked up by its own index, unlike INSERT, which takes
                    // parameters by position.
                    param = parameters.get(((Literal) comparison.getRight()).getParameterIndex());
                }
                if (param != null) {
                    rightValue = param.getValueAsString();
                } else {
                    rightValue = comparison.getRight() == null ? null : comparison.getRight().getValue().asString((String) null);
                }

            } catch (Exception ex) {
                rightValue = null;
            }

            // Compare the value in the row, ignoring case
            String columnName = StringUtil.unquote(((BaseExpression) comparison.getLeft()).getName(), true);
            String leftValue = null;
            try {
                leftValue = row.getValue(columnName);
            } catch (Exception ex) {
                // Swallow the exception, NULL is assumed
            }

            // A null right value matches only a null or unreadable left value.
            return (rightValue == null)
                    ? (leftValue == null)
                    : (rightValue.equalsIgnoreCase(leftValue));
        }

        return true;
    }

    // The SQL type (java.sql.Types) of a column type name of CREATE TABLE
    private static int sqlTypeOf(String typeName) {
        // A null or empty type name counts as "varchar". For example, "INT64" gives BIGINT and
        // "STRING" falls to VARCHAR.
        String name = StringUtil.toLowerCase(StringUtil.ifEmpty(typeName, "varchar"));
        switch (name) {
            case "int64": case "bigint": case "long":
                return java.sql.Types.BIGINT;
            case "int": case "integer": case "smallint": case "tinyint":
                return java.sql.Types.INTEGER;
            case "float64": case "float": case "double": case "real":
                return java.sql.Types.DOUBLE;
            case "bool": case "boolean": case "bit":
                return java.sql.Types.BOOLEAN;
            case "numeric": case "decimal": case "bignumeric":
                return java.sql.Types.DECIMAL;
            case "date":
                return java.sql.Types.DATE;
            case "time":
                return java.sql.Types.TIME;
            case "datetime": case "timestamp":
                return java.sql.Types.TIMESTAMP;
            case "bytes": case "binary": case "varbinary":
                return java.sql.Types.VARBINARY;
            default:
                return java.sql.Types.VARCHAR;
        }
    }

    // Binds the expressions as the table's columns and returns its column map
    private HashMap collectColumns(CachedTable table, ExpressionList<BaseExpression> expressionRows,
            ArrayList<String> simpleColumnList) {

        // Bind the schema to the cached table object
        for (BaseExpression column : expressionRows) {
            table.bindColumn(column);
        }
        // update simpleColumn List
        table.setSimpleColumns(simpleColumnList);

        return table.getColumnMap();
    }

    /**
     * Holds the cached tables of a connection. Tables are matched by catalog, schema
     * and name first, then by table name alone.
     */
    class TableCache {

        private ArrayList<CachedTable> tables;

        public TableCache() {

            tables = new ArrayList<CachedTable>();
        }

        /*
          Indicates whether the specified table exists in the cache.
         */
        public boolean containsTable(ConnectionHandle2 tableId) {
            if (tableId == null) {
                return false;
            }
            // An exact catalog, schema and name match is preferred. The name-only pass runs only
            // when no exact match exists.
            for (CachedTable table : tables) {
                if (sameTableId(table.getHandle(), tableId)) {
                    return true;
                }
            }
            for (CachedTable table : tables) {
                if (StringUtil.namesEqual(table.getHandle().getTable(), tableId.getTable())) {
                    return true;
                }
            }
            return false;
        }

        /*
          Returns the cached table matching the specified handle, or null.
         */
        public CachedTable findTable(ConnectionHandle2 tableId) {
            if (tableId == null) {
                return null;
            }
            for (CachedTable table : tables) {
                if (sameTableId(table.getHandle(), tableId)) {
                    return table;
                }
            }
            for (CachedTable table : tables) {
                if (StringUtil.namesEqual(table.getHandle().getTable(), tableId.getTable())) {
                    return table;
                }
            }
            return null;
        }

        /*
          Adds a new table to the cache.
         */
        public void addTable(CachedTable table) {

            tables.add(table);
        }

        /*
          Removes a specific table from the cache.

          @return true if the table was contained in the cache.
         */
        public boolean removeTableEntry(CachedTable table) {

            // Relies on CachedTable.equals. Only the first equal entry is removed.
            return tables.remove(table);
        }

        /*
          Removes the first table matching the specified handle from the cache.
         */
        public void removeTable(ConnectionHandle2 tableId) {
            if (tableId == null) {
                return;
            }
            // When names repeat, only the first match is removed and the others stay cached.
            int removeIndex = -1;
            for (int i = 0; i < tables.size(); i++) {
                if (sameTableId(tables.get(i).getHandle(), tableId)) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex == -1) {
                for (int i = 0; i < tables.size(); i++) {
                    if (StringUtil.namesEqual(tables.get(i).getHandle().getTable(), tableId.getTable())) {
                        removeIndex = i;
                        break;
                    }
                }
            }
            if (removeIndex == -1) {
                return;
            }
            tables.remove(removeIndex);
        }

        /*
          Clears the cache.
         */
        public void clear() {

            tables.clear();
        }


        private boolean sameTableId(ConnectionHandle2 first, ConnectionHandle2 second) {
            // All three parts must match under StringUtil.namesEqual.
            if (!StringUtil.namesEqual(first.getCatalog(), second.getCatalog())) {
                return false;
            }
            if (!StringUtil.namesEqual(first.getSchema(), second.getSchema())) {
                return false;
            }
            if (!StringUtil.namesEqual(first.getTable(), second.getTable())) {
                return false;
            }

            return true;
        }
    }

}
