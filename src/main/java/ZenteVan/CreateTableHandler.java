/*
 * Turns a parsed statement into a table request and passes it on through the execution context. A
 * request row is built first. Metadata requests go to a SysDataOperation with Action Get, and a
 * create with an AS SELECT clause goes there with Action Create. A plain create fills in the
 * dataset, TableId, per-column entries and IfNotExists, then hands the row to
 * BigQueryTableCreator.
 */
package ZenteVan;

public class CreateTableHandler implements Command, ElementVisitor {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(ExecutionContext4 context) throws SqlException {
        InsertedRow requestContext = TableListing.createRequest(context, false);
        QuerySource query = (QuerySource) context.readAttribute("query");
        boolean hasNoChildren = ConnectionStringParser.isMetadataRequest(context);
        if (hasNoChildren) {
            requestContext.set("Action", "Get");
            context.enterWith(new SysDataOperation(), requestContext);
            return;
        }
        // When the query holds no create statement, the request still goes to the table creator,
        // carrying only what createRequest put in it.
        CreateTableStatement tableStatement = query.getCreateTable();
        if (tableStatement != null) {
            if (tableStatement.getAsSelect() != null) {
                requestContext.set("Action", "Create");
                context.enterWith(new SysDataOperation(), requestContext);
                return;
            }
            ConnectionHandle2 tableMetadata = tableStatement.getTableRef();
            // A qualified table reference supplies the project and dataset; otherwise both are
            // passed as null and the bare table name becomes TableId.
            if (tableMetadata != null) {
                TableListing.setTableDataset(requestContext, tableMetadata.getProjectId(), tableMetadata.getDatasetId(), true);
                requestContext.set("TableId", tableMetadata.getTableId());
            } else {
                TableListing.setTableDataset(requestContext, null, null, true);
                requestContext.set("TableId", tableStatement.getTableName());
            }
            ExpressionList columns = tableStatement.getColumns();
            int columnIndex = 0;
            // Columns are indexed from zero in definition order, so the third column writes
            // ColumnName, ColumnType and its mapped extras at index 2.
            for (ColumnDefinition column : (ExpressionList<ColumnDefinition>) columns) {
                column.typeName = BigQueryTypeParser.toBigQueryType(column.typeName); // INT, VARCHAR, DOUBLE... as BigQuery names them
                requestContext.setAt("ColumnName", column.name, columnIndex);
                requestContext.setAt("ColumnType", column.typeName, columnIndex);
                BigQueryTypeParser.mapColumnType(column).writeTo(requestContext, columnIndex);
                columnIndex++;
            }
            requestContext.set("IfNotExists", StringUtil.booleanToString(tableStatement.isIfNotExists()));
        }
        context.enterWith(new BigQueryTableCreator(), requestContext);
    }

    /**
     * Required by ElementVisitor; the empty body means visiting a row has no effect on this
     * handler.
     */
    @Override
    public void visit(InsertedRow parameters) throws SqlException {
    }
}
