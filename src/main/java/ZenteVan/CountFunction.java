/*
 * Defines COUNT, passing its flag to the superclass; evaluation ignores the arguments and always
 * returns 1.
 */
package ZenteVan;

class CountFunction
    extends FlaggedFunction
{
    public CountFunction(boolean expression)
    {
        super("COUNT", 4, expression);
    }
    
    @Override
    public Object evaluate(
        EvalContext ctx,
        Object[] args) throws Exception
    {
        return 1;
    }
}
