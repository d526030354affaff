/*
 * LTRIM SQL function taking exactly one argument, converted to a string and trimmed by
 * StringUtil.trimLeft.
 */
package ZenteVan;

public class LtrimFunction extends AbstractFunction
{
    public LtrimFunction()
    {
        super("LTRIM", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object [] args) throws Exception
    {
        checkArguments(args);

        return StringUtil.trimLeft(converter.asString(args[0], (String) null));
    }
}
