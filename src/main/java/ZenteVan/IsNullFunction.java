/*
 * ISNULL function over two parameters that returns the first unless it is null or reads as an
 * empty string, otherwise the second. The result is converted to the caller's result type when one
 * is set.
 */
package ZenteVan;

public class IsNullFunction extends AbstractFunction {

    private boolean nullable;

    public IsNullFunction() {
        this(false);
    }

    public IsNullFunction(boolean nullable) {
        // The -99 return type sends ColumnFunctionExpression.compile to its fallback type search.
        super("ISNULL", -99, 2, 2);
        this.nullable = nullable;
    }

    @Override
    public boolean isNullable() {
        return this.nullable;
    }

    @Override
    public Object evaluate(EvalContext c, Object[] params) throws Exception {
        this.checkArguments(params);

        Object result = null;

        if (params[0] != null && converter.asString(params[0], (String) null).length() > 0) {
            result = params[0];
        } else {
            result = params[1];
        }

        ResultType type = c.getResultType();

        return type != null ? converter.convert(result, type.sqlType, type.scale, (String) null) : result;
    }
}
