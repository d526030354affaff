package ZenteVan;

/**
 * A constant argument of a compiled expression: its value and the type of the value.
 */
public class LiteralExpression implements QueryEvaluator {
    private final Object value;
    private final ResultType type;

    public LiteralExpression(Object value, ResultType type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public Object evaluate(ConnectionContext2 context, RowCursor cursor) throws Exception {
        return value;
    }

    @Override
    public ResultType compile(ConnectionContext2 context) throws Exception {
        return type;
    }

    /** A constant calls no function. */
    @Override
    public FunctionDef resolve(ConnectionContext2 context) throws Exception {
        return null;
    }

    /** A constant has its value before any row is read. */
    @Override
    public boolean isReady() throws Exception {
        return true;
    }
}
