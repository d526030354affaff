/*
 * Provides GREATEST in two forms. The expression node evaluates its arguments and converts the
 * result to one type compiled from their types. The nested Definition picks the largest argument
 * by pairwise comparison.
 */
package ZenteVan;

import java.util.List;

public final class GreatestFunction extends ColumnFunctionExpression {

    /**
     * Compiled result type, cached on the first compile call and returned unchanged afterwards.
     */
    private ResultType resultType2;

    public GreatestFunction(FunctionCall functionCall, List<QueryEvaluator> children) {
        super(functionCall, "GREATEST", children);
    }

    @Override
    public Object evaluate(ConnectionContext2 context, RowCursor values) throws Exception {
        Object result = super.evaluate(context, values);
        if (result == null) {
            return null;
        }
        // A non-null result is converted to the compiled SQL type and scale.
        final ResultType typeInfo = this.compile(context);
        return context.getMetadata().convert(result, typeInfo.sqlType, typeInfo.scale, null);
    }

    @Override
    public ResultType compile(ConnectionContext2 context) throws Exception {
        if (resultType2 == null) {
            int count = argCount();
            for (int i = 0; i < count; i += 1) {
                ResultType type2 = argAt(i).compile(context);
                // The first argument's type starts the choice, and a later type replaces it only
                // when the current one ranks below it, so the earliest type wins among equal
                // ranks.
                if (resultType2 == null || TypePrecedence.ranksBelow(resultType2.sqlType, type2.sqlType)) {
                    resultType2 = type2;
                }
            }
            // Reached only when there are no arguments.
            if (resultType2 == null) {
                throw ErrorBuilder.create(ErrorCategory.SQL, "Invalid GREATEST expression.");
            }
        }
        return resultType2;
    }

    /**
     * The GREATEST function the driver evaluates: the largest (maximum-valued) among the
     * arguments, by the comparison operators (>); NULL when an argument is NULL.
     */
    static final class Definition extends AbstractFunction {
        Definition() {
            super("GREATEST", -99, 1, -1);
        }

        @Override
        public Object evaluate(EvalContext ec, Object[] args) throws Exception {
            checkArguments(args);
            // A single argument is returned as is, even when it is null.
            if (args.length == 1) return args[0];
            Object p = args[0];
            if (p == null) return null;
            ValueComparer c = ec.getComparer();
            for (int i = 1; i < args.length; i++) {
                Object n = args[i];
                if (isNull(n)) return null;
                Object gt = c.compare(n, p, FilterOperator.BIGGER);
                // Moves to n only on a strict true result; a false or null comparison keeps p. For
                // example, (3, 7, 5) gives 7.
                if (gt != null && (Boolean) gt) {
                    p = n;
                }
            }
            return p;
        }
    }

}
