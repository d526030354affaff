package ZenteVan;

public class LtrimFunction extends ScalarFunction
{
    public LtrimFunction()
    {
        super("LTRIM", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object [] args) throws Exception
    {
        validateArgs(args);

        return StringUtil.trimLeft(converter.asString(args[0], (String) null));
    }
}
