/*
 * Reports index metadata for one table. It reads the catalog, schema and table names from the
 * execution context and lists that table's columns. For each multi-valued column it writes one row
 * back to the context, which is emitted with flush.
 */
package ZenteVan;

public class IndexMetadataReader implements Command {
    private ExecutionContext4 context;
    private ConnectionSettings2 properties;

    @Override
    public String getName() {
        return null;
    }

    /**
     * Writes one row per matching column of the requested table:
     * [
     * IndexName
     * ColumnName
     * BaseCatalogName
     * BaseSchemaName
     * TableName
     * IsKey
     * IsUnique
     * IndexType
     * ]
     */
    @Override
    public void execute(ExecutionContext4 context) throws SqlException {
        this.context = context;

        properties = (ConnectionSettings2) context.readAttribute("connection");
        Connection2 connection = null;
        RowSource rowSource = null;
        String cat = this.context.getText("catalogName");
        String schm = this.context.getText("schemaName");
        String tbl = this.context.getText("tableName");
        try {
            // The final null passes no column filter, so all columns of the matched table are
            // examined.
            for (ColumnInfo col : properties.getColumnCatalog().getColumns(cat, schm, tbl, null)) {
                // Only multi-valued columns are reported. Each is reported as a unique key index
                // with a type code of "3", and each gets its own row.
                if (col.isMultiValued()) {

                    this.context.setText("IndexName", ConnectionStringParser.getIndexName(col));
                    this.context.setText("ColumnName", col.getColumnName());
                    this.context.setText("BaseCatalogName", col.getCatalog());
                    this.context.setText("BaseSchemaName", col.getSchemaName());
                    this.context.setText("TableName", col.getTableName());
                    this.context.setText("IsKey", "true");
                    this.context.setText("IsUnique", "true");
                    this.context.setText("IndexType", "3");
                    // The flush emits the row built from the fields just set; the next column
                    // overwrites them.
                    this.context.flush();
                }
            }
        } catch (Exception ex) {
            // Any failure, including one from the catalog lookup, is rethrown in the METADATA
            // category.
            throw ErrorBuilder.wrap(ex, ErrorCategory.METADATA);
        } finally {
            if (rowSource != null) {
                try {
                    rowSource.reset();
                } catch (Exception ex) {
                }
            }
            if (connection != null) {
                try {
                    connection.reconnect();
                } catch (Exception ex) {
                }
            }
        }
    }
}
