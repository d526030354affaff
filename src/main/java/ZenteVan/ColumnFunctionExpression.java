/*
 * Evaluates one function call in a query. The function is looked up once through c.openWriter on
 * the call node, its result type is worked out once in compile, and both are cached on this
 * object. evaluate fills the shared values array from the argument evaluators, then runs the
 * function with an EvalContext that holds the compiled result type for the duration of the call.
 * When the resolved function reports isNullable(), the call instead reads this column's value
 * straight from the row.
 */
package ZenteVan;

import java.util.List;

public class ColumnFunctionExpression implements QueryEvaluator {

    protected final FunctionCall column;

    private final String columnName;

    private final List<QueryEvaluator> arguments;

    private FunctionDef function;

    private ResultType resultType;

    private EvalContext evaluator;

    /**
     * Argument values reused by every evaluate call; its length is the argument count, or 0 when
     * there is no argument list.
     */
    protected final Object[] values;

    public ColumnFunctionExpression(FunctionCall column, String columnName, List<QueryEvaluator> arguments) {
        this.column = column;
        this.columnName = columnName;
        this.arguments = arguments;
        this.function = null;
        this.values = new Object[this.arguments == null ? 0 : this.arguments.size()];
        this.evaluator = null;
    }

    @Override
    public Object evaluate(ConnectionContext2 c, RowCursor row) throws Exception {
        FunctionDef function = this.resolve(c);

        // In this mode the function is never called, and missing column metadata is an error.
        if (function.isNullable()) {
            ColumnMetadata2 columnMeta = c.openReader((BaseExpression) this.column);

            if (columnMeta == null) {
                throw ErrorBuilder.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.",
                        new Object[] { this.column.getName() });
            }

            return row.getObject(columnMeta.getDataType());
        }

        int[] paramTypes = null;

        if (function instanceof AbstractFunction) {
            paramTypes = ((AbstractFunction) function).getParameterTypes();
        }

        for (int i = 0; i < this.values.length; i++) {
            QueryEvaluator eval = this.arguments.get(i);
            // A null argument evaluator yields a null value.
            Object value = eval == null ? null : eval.evaluate(c, row);

            // String literals passed where a timestamp (93) is expected are parsed on read-only connections
            if (paramTypes != null && i < paramTypes.length && c.isReadOnly()) {
                if (eval instanceof LiteralExpression && eval.compile(c).sqlType == 12 && paramTypes[i] == 93
                        && value instanceof String) {
                    value = c.getMetadata().parseTimestamp(value, (DateTimeValue) null);
                }
            }

            this.values[i] = value;
        }

        EvalContext evaluator = this.createContext(c);

        // compile is called on every evaluation, but it caches after the first, so the type is
        // worked out once.
        evaluator.setResultType(this.compile(c));

        Object result;

        try {
            result = function.evaluate(evaluator, this.values);
        } finally {
            // Cleared in finally so the cached context, shared by every evaluation of this
            // expression, never keeps the type after the call or after a failure.
            evaluator.setResultType((ResultType) null);
        }

        return result;
    }

    @Override
    public ResultType compile(ConnectionContext2 c) throws Exception {
        if (this.resultType == null) {
            TableMetadataSource config = c.getConfig();
            FunctionDef function = this.resolve(c);
            int type = function.getReturnType(this.values);

            // A return type of -99 makes compile look for a concrete type elsewhere: first the
            // column metadata when isNullable(), then the first argument whose compiled type is
            // not -99 when inheritsArgumentType().
            if (-99 == type) {
                if (function.isNullable()) {
                    ColumnMetadata2 columnMeta = c.openReader((BaseExpression) this.column);

                    if (columnMeta != null) {
                        this.resultType = new ResultType(columnMeta.getColumnSize(), columnMeta.getRadix(),
                                columnMeta.getNullable(), columnMeta.getCharOctetLength());
                    }
                }

                if (this.resultType == null && function.inheritsArgumentType() && this.arguments != null) {
                    for (int i = 0; i < this.arguments.size(); i++) {
                        ResultType argType = this.arguments.get(i).compile(c);

                        if (-99 != argType.sqlType) {
                            this.resultType = argType;
                            break;
                        }
                    }
                }
            }

            // A type still unset falls back to TypeLimits defaults for the function's return type,
            // even when that type is -99.
            if (this.resultType == null) {
                int[] sizes = TypeLimits.defaultsFor(config, type, null, null, null, false);

                this.resultType = new ResultType(type, sizes[0], sizes[1], sizes[2]);
            }
        }

        return this.resultType;
    }

    @Override
    public FunctionDef resolve(ConnectionContext2 c) throws Exception {
        if (this.function == null) {
            this.function = c.openWriter(this.column);

            // A null lookup means the function is unsupported, and the error names the call by
            // columnName.
            if (this.function == null) {
                throw ErrorBuilder.create(ErrorCategory.SQL, "The function '{0}' is not supported.",
                        new Object[] { this.columnName });
            }
        }

        return this.function;
    }

    @Override
    public boolean isReady() throws Exception {
        // Once resolved, a nondeterministic function is never ready; before that, only the
        // arguments decide, so two ready arguments give true and a null argument gives false.
        if (this.function != null && !this.function.isDeterministic()) {
            return false;
        }

        boolean ready = true;

        for (QueryEvaluator e : this.arguments) {
            if (e == null || !e.isReady()) {
                ready = false;
                break;
            }
        }

        return ready;
    }

    protected int argCount() {
        return this.arguments != null ? this.arguments.size() : 0;
    }

    protected QueryEvaluator argAt(int index) {
        return this.arguments.get(index);
    }

    protected EvalContext createContext(ConnectionContext2 c) {
        if (this.evaluator == null) {
            // Built once per expression from the connection's config, which must be a DateContext.
            this.evaluator = new DefaultEvalContext((DateContext) c.getConfig());
        }

        return this.evaluator;
    }
}
