/*
 * Runs a bulk upsert write step on top of BaseWriteTask: execute prepares the task, resolves the
 * table, flushes pending work when the connection lacks bulk support, and then creates the
 * statement. determineBatchMode picks a batching code from the row count and the
 * BatchOperationMode setting, and buildUpsertSql renders an upsert command paired with a select
 * over the same values.
 */
package ZenteVan;

public class BulkUpsertTask extends BaseWriteTask {

    @Override
    public void execute() throws Exception {
        // A cancelled context stops before any preparation or statement creation.
        if (context.isCancelled()) {
            return;
        }

        prepare();

        if (isTableResolved()) {
            table = resolveTable();
        }

        // Pending rows are flushed here only when the connection cannot take bulk writes.
        if (!context.getConnection().supportsBulk() && pendingFlush) {
            flushPending();
        }

        statement = createStatement();
    }

    @Override
    protected int determineBatchMode(CatalogProvider criteria, Command2 command) throws Exception {
        if (command instanceof BulkUpsertCommand) {
            // Commands with one row or none get mode 0; e.g. five rows under mode General give 3,
            // five rows with a BULK_UPSERT DML type under another mode give 1, and otherwise 2.
            if (((BulkUpsertCommand) command).getRows().size() <= 1) {
                return 0;
            }

            if (StringUtil.equals("General", context.getSetting(ConnectionSetting.BatchOperationMode))) {
                return 3;
            }

            if (isBulkUpsert()) {
                return 1;
            }

            return 2;
        }

        return 0;
    }

    @Override
    public void finish() throws Exception {
        super.finish();

        if (hasUpsertRows && command.getTarget() != null) {
            setStatementType(8, "UPSERT");
        }
    }

    @Override
    protected boolean isBulkUpsert() {
        // Needs both the DML type and a mode other than General, so General overrides bulk upsert
        // here.
        return StringUtil.equalsIgnoreCase(context.getDmlType(command.getName()), "BULK_UPSERT")
            && !StringUtil.equals("General", context.getSetting(ConnectionSetting.BatchOperationMode));
    }

    @Override
    protected boolean hasTarget() {
        return command != null && command.getTarget() != null && command.getTarget().getTable() != null;
    }

    @Override
    protected ConnectionHandle2 getTargetTable() {
        if (command != null && command.getTarget() != null && command.getTarget().getTable() != null) {
            return command.getTarget().getTable().getDatabase();
        }

        return null;
    }

    @Override
    protected String buildUpsertSql(ExpressionList<BaseExpression> values, ColumnMetadata2[] columns) throws Exception {
        BulkUpsertCommand cmd = new BulkUpsertCommand(null);
        cmd.setTable(table);
        cmd.setValues(values);

        RootNode select = new SelectFilter(null);
        // The select filters on a condition derived from the resolved table and carries the same
        // values as the command.
        select.setCondition(ConditionBuilder.forTable(table));
        select.setValues(values);
        cmd.setSelect(select);

        QueryBuilder builder = QueryBuilder.create();
        builder.add(cmd);
        return builder.build();
    }
}
