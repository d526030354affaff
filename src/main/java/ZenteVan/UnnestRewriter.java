/*
 * Rewrites a simple single-table SELECT in place. Its select list becomes a constant expression
 * followed by the table's partition date and time columns under fixed aliases, and its WHERE
 * clause is removed. rewrite rejects anything that is not a SelectStatement, then anything
 * isSimpleSelect refuses, and only then asks the catalog source for the table's columns.
 */
package ZenteVan;

public class UnnestRewriter {

    private RootNode query;
    private CatalogProvider source;
    private String partitionColumn;
    private String timeColumn;

    public UnnestRewriter(RootNode query, CatalogProvider source, String partitionColumn, String timeColumn) {
        this.query = query;
        this.source = source;
        this.partitionColumn = partitionColumn;
        this.timeColumn = timeColumn;
    }

    public void rewrite() throws SqlException{
        if(!(query instanceof SelectStatement)){
            throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "Cannot perform non-SELECT queries with data unnesting"));
        }
        SelectStatement baseQuery = (SelectStatement) query;

        if(!isSimpleSelect()){
            throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "Unnest queries can only perform simple SELECT from a single table"));
        }

        ConnectionHandle2 tableId = baseQuery.getTable();
        // These locals are passed to getColumns as catalog and schema; each comes from the table
        // handle, with the constructor value handed to coalesce as the alternative.
        String partitionColumn = StringUtil.coalesce(tableId.getCatalog(), this.partitionColumn);
        String timeColumn = StringUtil.coalesce(tableId.getSchema(), this.timeColumn);
        ColumnMetadata2[] columns;
        try {
            columns = source.getColumns(partitionColumn, timeColumn, tableId.getTable());
        } catch (Exception e) {
            // Any failure from the column lookup is rethrown through ExceptionFactory.wrap.
            throw ExceptionFactory.wrap((Throwable) e);
        }
        ExpressionList expressions = new ExpressionList<>();
        expressions.add(new ConstantExpr());
        // Only columns named exactly _PARTITIONDATE or _PARTITIONTIME are kept, and the match is
        // case-sensitive; a table with neither ends up with just the constant in its select list.
        for(ColumnMetadata2 column : columns){
            if(column.getName().equals("_PARTITIONDATE")){
                expressions.add(new ColumnExpression(column.getName(), "_cdata_PartitionDate"));
            }else if(column.getName().equals("_PARTITIONTIME")){
                expressions.add(new ColumnExpression(column.getName(), "_cdata_PartitionTime"));
            }
        }

        baseQuery.setColumns(expressions);
        baseQuery.setWhere((Expression) null);
    }

    /**
     * Returns false for DISTINCT, aggregates, joins, HAVING, GROUP BY, more than one table, LIMIT
     * or OFFSET. It also returns false for a table handle that is missing or that is a join,
     * subquery, table function or sample.
     */
    private boolean isSimpleSelect(){
        SelectStatement baseQuery = (SelectStatement) query;

        if(baseQuery.isDistinct()){
            return false;
        }

        if(baseQuery.isAggregate()){
            return false;
        }

        if(baseQuery.getJoins().size() > 0){
            return false;
        }

        if(baseQuery.getHaving() != null){
            return false;
        }

        if(baseQuery.getGroupBy().size() > 0){
            return false;
        }

        if(baseQuery.getTables().size() > 1){
            return false;
        }

        if(baseQuery.getLimit() != null){
            return false;
        }

        if(baseQuery.getOffset() != null){
            return false;
        }

        ConnectionHandle2 tableId = baseQuery.getTable();

        if(tableId == null){
            return false;
        }

        if(tableId.getJoin() != null){
            return false;
        }

        if(tableId.getSubQuery() != null){
            return false;
        }

        if(tableId.getTableFunction() != null){
            return false;
        }

        if(tableId.getTableSample() != null){
            return false;
        }

        return true;
    }
}
