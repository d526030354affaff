package ZenteVan;

public class NativeExecuteStep extends AbstractMetadata {
    public NativeExecuteStep(TableMetadataSource settings, ColumnCatalog location) {
        super(settings, location);
    }

    @Override
    public RowSource buildNativeExecute(Connection2 connection, QuerySettings options,
                                        int position) throws Exception {
        Command2 underlying = connection.getResultSet().getPlan().getNode();
        if (!(underlying instanceof NativeExecuteStatement)) {
            throw ErrorBuilder.create(ErrorCategory.CORE, "Expect a SqlNativeExecuteStatement.");
        }
        NativeExecuteStatement nativeNode = (NativeExecuteStatement) underlying;
        SqlQuery sqlQuery = SqlQuery.of(nativeNode.getSqlText());
        OperationStep step = new OperationStep();
        step.setConnectionProperties((ConnectionSettings2) this.settings);
        step.setQuery(sqlQuery);
        step.setMaxRows(1);
        step.execute();
        return step.getResult();
    }
}
