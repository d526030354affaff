/*
 * SIGN SQL function with one argument: null stays null, otherwise the value as a double gives
 * Integer -1, 0 or 1, e.g. -3.5 gives -1.
 */
package ZenteVan;

public class SignFunction extends AbstractFunction
{
    public SignFunction()
    {
        super("SIGN", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object [] args) throws Exception
    {
        checkArguments(args);

        if(isNull(args[0]))
            return null;

        double val = converter.asDouble(args[0], 1.0);
        if (val == 0)
        {
            return Integer.valueOf(0);
        }

        return (val < 0)
            ? Integer.valueOf(-1)
            : Integer.valueOf(1);
    }
}
