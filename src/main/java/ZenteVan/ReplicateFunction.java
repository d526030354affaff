/*
 * SQL function REPLICATE that repeats its first argument a given number of times. It takes exactly
 * two arguments, and the count is limited by the context's default column size.
 */
package ZenteVan;

public class ReplicateFunction extends AbstractFunction
{
    public ReplicateFunction() {
        super("REPLICATE", 12, 2, 2);
    }

    @Override
    public Object evaluate(final EvalContext evalContext, final Object[] args) throws Exception {
        this.checkArguments(args);
        // A null value yields an empty string without checking the count.
        if (isNull(args[0])) {
            return "";
        }
        int i = 0;
        // A count that cannot be converted becomes 0, which leads to a null result below.
        int count = converter.asInt(args[1], 0);
        final int maxColumnSize = (Integer)evalContext.getSetting("defaultcolumnsize");
        // Checked before the repeat, so an oversized count never builds a string; a count equal to
        // the limit is allowed.
        if (count > maxColumnSize) {
            throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("The count ({0}) is greater than the max column size ({1}).", new Object[] { count + "", maxColumnSize + "" }), new Object[0]);
        }
        // Zero or negative counts return null rather than an empty string.
        if (count < 1) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        final String text = converter.asString(args[0], (String)null);
        // For "ab" with count 3 the loop appends three times, giving "ababab".
        for (; count > 0; count--) {
            sb.append(text);
        }
        return sb.toString();
    }
}
