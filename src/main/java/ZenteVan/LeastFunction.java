package ZenteVan;

/**
 * The LEAST function returns the smallest (minimum-valued) among the provided
 * arguments. The semantics are equivalent to finding the smallest value using
 * comparison operators (<).
 */
public class LeastFunction extends AbstractFunction {
    public LeastFunction() {
        super("LEAST", -99, 1, -1);
    }

    @Override
    public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArguments(args);
		// A single argument is returned as is, even when it is null.
		if (args.length == 1) return args[0];
		Object p = args[0];
		if (p == null) return null;
		ValueComparer c = ec.getComparer();
		// LEAST(3, 1, 2) starts at 3, takes 1, then keeps 1.
		for (int i = 1; i < args.length; i++) {
			Object n = args[i];
			if (isNull(n)) return null;
			Object lt = c.compare(n, p, FilterOperator.SMALLER);
			if (lt == null) {
				// A comparison without a result leaves p unchanged
			} else if ((Boolean) lt) {
				// Only advance on strict less than
				p = n;
			}
		}
		return p;
    }
}
