/*
 * Executes a query natively: createPlan prepares the connection with logging, then the step runs
 * it, capped by MaxRows, which is -1 when unset.
 */
package ZenteVan;

public class ExpressionPlanner extends ConnectionContext {
    @Override
    public RowCursor buildResult() throws Exception {
        NativeExecuteStep ctx = new NativeExecuteStep(connection, getColumnCatalog());
        Connection2 prepared = createPlan(ctx, new LogSink2(query, mode, parameters, null));
        return (RowCursor) ctx.buildNativeExecute(prepared, parameters, connection.getInt("MaxRows", -1));
    }
}
