/*
 * Implements SIN: after checkArguments, a null argument yields null; otherwise it is converted to
 * double, 0.0 as fallback, and passed to Math.sin.
 */
package ZenteVan;

public class SinFunction extends AbstractFunction
{
    public SinFunction()
    {
        super("SIN", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args)
        throws Exception
    {
        checkArguments(args);

        return isNull(args[0])
            ? null
            : (Object)Math.sin(converter.toDouble(args[0], 0.0));
    }
}
