/*
 * Adapts the base statement job to DELETE statements. An enabled job with a source is tagged with
 * operation code 16. Execution is skipped when there is no condition and SupportDeleteAll is on.
 * The class supplies the SQL text for the keyed and delete-all forms, picks bulk mode from a
 * setting or a hint, and caches the resolved table columns.
 */
package ZenteVan;

public class DeleteStatementJob extends BaseStatementJob {

	private ExpressionList<BaseExpression> cachedSchema;

	public DeleteStatementJob() {
		optimizationSetting = ConnectionSetting.DeleteOptimizationBehavior;
	}

	@Override
	public void initialize() throws Exception {
		super.initialize();

		// Only an enabled statement that has a source is registered as a DELETE operation.
		if ( enabled && statement.getSource() != null )
			setOperation(16,"DELETE");
	}
	@Override
	protected int execute(CatalogProvider criteria, Command2 command) throws Exception {
		// With no condition and SupportDeleteAll set, this returns 0 without calling the base
		// execute. A missing setting counts as false.
		if ( statement.getCommand().getCondition() == null && settings.getBoolean(ConnectionSetting.SupportDeleteAll,false)) {
			return 0;
		}
		return super.execute(criteria, command);
	}

	@Override
	protected boolean hasSourceQuery() {
		return statement != null && statement.getSource() != null && statement.getSource().getQuery() != null;
	}

	@Override
	protected ConnectionHandle2 getSourceTable() {
		if ( statement != null && statement.getSource() != null && statement.getSource().getQuery() != null )
			return statement.getSource().getQuery().getTableName();
		return null;
	}

	@Override
	protected String buildKeyedDelete(ExpressionList<BaseExpression> columns, ColumnMetadata2[] columnMetadata)
			throws Exception {

        // Builds one column reference per metadata entry, using the collation text when it is
        // non-empty and the column name otherwise.
        ExpressionList criteria = new ExpressionList<>();
		for( ColumnMetadata2 column : columnMetadata ) {
			criteria.add(new ColumnExpression(!StringUtil.isEmpty(column.getCollation()) ? column.getCollation() : column.getColumnName()));
		}

		SelectFilter tempTable = new SelectFilter(null);

		// The temp table keeps the target's catalog and schema. For a table named Orders it
		// becomes Orders#Temp.
		String tempTableName = this.table.getName() + "#Temp";
        tempTable.setTableName(ConnectionHandle2.of(table.getCatalog(), table.getSchema(), tempTableName).build().getQualifiedName());

		tempTable.setColumns(criteria);

        FilterQuery filterQuery = new FilterQuery(null);
		filterQuery.setTable(this.table);
		filterQuery.setFilter(tempTable);

        QueryBuilder queryBuilder = QueryBuilder.create();
		queryBuilder.append(filterQuery);
		return queryBuilder.build();
	}

    @Override
    protected String buildDeleteAll(ExpressionList<BaseExpression> criteria) throws Exception {

        String tableRef = QueryBuilder.create().formatTable(table);

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM " + tableRef);

        return sb.toString();
    }

	@Override
	protected boolean isBulkMode() {
		// Bulk mode applies when BatchOperationMode textually equals General, or when the
		// command's hints contain BULK_DELETE.
		return StringUtil.equalsText("General", settings.getString(ConnectionSetting.BatchOperationMode))
				|| StringUtil.contains(settings.getHints(statement.getCommand()), "BULK_DELETE");
	}

	@Override
	protected int getBatchSize() {
		return batchSize;
	}

	@Override
	protected ExpressionList<BaseExpression> getTableColumns() throws Exception {
		// Resolved on the first call and reused afterwards, so later calls return the same list.
		if ( cachedSchema  == null )
			cachedSchema = ((ColumnResolver) services.getService(ColumnResolver.class)).resolveColumns(services, getTarget(), getParent().getContext());

		return cachedSchema;
	}

}
