/*
 * isResolvable accepts a FunctionCall whose name exactly matches, case included, any entry of an
 * alias group except the last. resolve then builds a new FunctionCall named after that group's
 * last entry and keeps the arguments. STDDEV_POP and STDDEV thus become STDEVP, and VAR_POP and
 * VARIANCE become VARP. The last names themselves are never matched.
 */
package ZenteVan;

/**
 * Rewrites statistical aggregate names to the last name of their alias group.
 */
final class StatisticsAliasRewriter implements ColumnResolver {
    private static final String[][] AGGREGATE_ALIASES = { { "STDDEV_POP", "STDDEV", "STDEVP" },
            { "VAR_POP", "VARIANCE", "VARP" } };

    @Override
    public Expression2 resolve(BaseExpression column) throws Exception {
        // Call isResolvable first: this cast is unchecked, so any expression that is not a
        // FunctionCall throws ClassCastException.
        FunctionCall f = (FunctionCall) column;
        String alias = null;

        for (int i = 0; i < AGGREGATE_ALIASES.length; i++) {
            String[] arr = AGGREGATE_ALIASES[i];

            for (int j = 0; j < arr.length - 1; j++) {
                if (arr[j].equals(column.getName())) {
                    alias = arr[arr.length - 1];
                    break;
                }
            }

            if (alias != null) {
                break;
            }
        }

        if (alias == null) {
            return column;
        }

        // The original alias, or failing that the original name, is passed as the second
        // constructor argument. For example, an unaliased STDDEV(x) yields new
        // FunctionCall("STDEVP", "STDDEV", args).
        if (f.hasAlias()) {
            return new FunctionCall(alias, f.getAlias(), f.getArguments());
        }

        return new FunctionCall(alias, f.getName(), f.getArguments());
    }

    @Override
    public boolean isResolvable(BaseExpression column) {
        if (!(column instanceof FunctionCall)) {
            return false;
        }

        for (int i = 0; i < AGGREGATE_ALIASES.length; i++) {
            String[] arr = AGGREGATE_ALIASES[i];

            for (int j = 0; j < arr.length - 1; j++) {
                if (arr[j].equals(column.getName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
