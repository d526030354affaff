package ZenteVan;

public class ExpressionPlanner extends ConnectionContext {
    @Override
    public RowCursor buildResult() throws Exception {
        NativeExecuteStep ctx = new NativeExecuteStep(context, getSettings());
        prepared = ctx.prepare(new LogSink2(commandText, getParameters(), null, null));
        return ctx.buildNativeExecute(prepared, command, getOptions());
    }
}
