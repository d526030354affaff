package ZenteVan;

/**
 * Class manages the SQL function HOUR.
 */
public class HourFunction extends AbstractFunction {

    /**
     * Public constructor for the SQL function HOUR.
     */
    public HourFunction() {
        super("HOUR", 4, 1, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object evaluate(
            EvalContext ctx, Object[] args) throws Exception {
        checkArguments(args);

        // A null argument returns null without being converted.
        if (isNull(args[0])) {
            return null;
        }

        return converter.convert(
                args[0],
                new DateTimeValue()).getHour();
    }
}
