package ZenteVan;

/**
 * Compares two values of a query as its conditions do (numbers by value, dates by instant,
 * text by the case rule of the connection).
 */
public class ValueComparer {
    private final Block block;

    public ValueComparer(EvalContext context) {
        this.block = context instanceof Block ? (Block) context : new Block(context == null ? null : context.getSettings());
    }

    /** Boolean.TRUE or FALSE as left op right holds, or null when either value is null. */
    public Object compare(Object left, Object right, FilterOperator op) {
        if (left == null || right == null) {
            return null;
        }
        int c = ColumnType.compareValues(left, right, block);
        switch (op) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case BIGGER: return c > 0;
            case BIGGER_EQUAL: return c >= 0;
            case SMALLER: return c < 0;
            case SMALLER_EQUAL: return c <= 0;
            default: throw new IllegalArgumentException("The operator " + op + " does not compare two values.");
        }
    }
}
