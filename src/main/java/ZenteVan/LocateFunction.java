/*
 * Implements LOCATE: it finds a substring in a string, optionally from a 1-based start, and
 * returns a 1-based position, or null if either string is null.
 */
package ZenteVan;

public class LocateFunction extends AbstractFunction {
    private static final StringOps stringOps = new StringOps();

    public LocateFunction() {
        super("LOCATE", 4, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) {
            return null;
        }

        String substr = converter.asString(args[0], (String) null);
        String str = converter.asString(args[1], (String) null);
        String loc = "";
        if (args.length == 2) {
            loc = stringOps.locate(str, new String[]{substr});
        } else {
            // LOCATE takes a 1-based start position
            int start = converter.toInt(args[2], 0) - 1;
            loc = stringOps.locate(str, new String[]{substr, start + ""});
        }
        // The helper's result is read as a 0-based index, so a match at index 3 returns 4; an
        // unparsable result falls back to -1 and returns 0.
        return converter.toInt(loc, -1) + 1;
    }
}
