package ZenteVan;

/**
 * Implement scalar function LEFT.
 * <p>
 *           text LEFT(text, integer)
 * <p>
 * Description: LEFT(s, n) : Return the leftmost n characters of s.
 */

public class LeftFunction extends AbstractFunction
{
    /**
     * Constructor
     */
    public LeftFunction()
    {
        super("LEFT", 12, 2, 2);
    }

    /**
     * Evaluate method.
     *
     * @param context Execution information.
     * @param inputs Function parameters.
     * @return Result string.
     * @exception Exception if the input is not valid.
     */
    @Override
    public Object evaluate(final EvalContext context, final Object[] inputs) throws Exception
    {
        checkArguments(inputs);

        // A null in either argument gives a null result before any conversion takes place.
        if (isNull(inputs[0]) || isNull(inputs[1]))
        {
            return null;
        }
        else
        {
            final String source = converter.asString(inputs[0], (String)null);
            final int count = converter.asInt(inputs[1], 0);

            // Zero is allowed and yields an empty string. A negative count is rejected here,
            // because substring would throw on it.
            if (count < 0)
            {
                throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("The count value requires a positive number."));
            }
            final int length = source.length();
            // A count past the end is clamped to the length: LEFT("abc", 5) gives "abc" and
            // LEFT("abc", 2) gives "ab".
            final String result = source.substring(0, Math.min(length, count));

            return result;
        }
    }
}
