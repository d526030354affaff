/*
 * Evaluates LAST_YEAR, which takes no arguments, as today's date moved back one year.
 */
package ZenteVan;

/**
 * LAST_YEAR() function evaluation.
 */
public class LastYearFunction
    extends AbstractFunction
{
    /**
     * Creates new function instance.
     */
    public LastYearFunction()
    {
        super("LAST_YEAR", 93, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        DateTimeValue now = DateTimeValue.today();
        // Builds a separate value from today's year, month and day, so the shift below changes
        // only this copy.
        DateTimeValue then = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay());
        then.addYears(-1);
        return then;
    }

}
