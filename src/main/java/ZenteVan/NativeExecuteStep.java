/*
 * Runs the SQL text of the current plan's ExecuteImmediate node as a single-row operation and
 * returns its rows. Any other plan node raises a core error before anything runs.
 */
package ZenteVan;

public class NativeExecuteStep extends AbstractMetadata {
    public NativeExecuteStep(TableMetadataSource settings, ColumnCatalog location) {
        super(settings, location);
    }

    @Override
    public RowSource buildNativeExecute(Connection2 connection, QuerySettings options,
                                        int position) throws Exception {
        Command2 underlying = connection.getResultSet().getPlan().getNode();
        if (!(underlying instanceof ExecuteImmediate)) {
            throw ErrorBuilder.create(ErrorCategory.CORE, "Expect a SqlNativeExecuteStatement.");
        }
        ExecuteImmediate nativeNode = (ExecuteImmediate) underlying;
        SqlQuery sqlQuery = SqlQuery.of(nativeNode.getSqlText());
        OperationStep step = new OperationStep();
        // The cast requires this.settings to be a ConnectionSettings2.
        step.setContext((ConnectionSettings2) this.settings);
        step.setQuery(sqlQuery);
        step.setMode(SqlModeUtil.SINGLE_ROW);
        return step.execute();
    }
}
