package ZenteVan;

/**
 * Class manages the SQL function HOUR.
 */
public class HourFunction extends ScalarFunction {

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
        checkArgs(args);

        if (isNull(args[0])) {
            return null;
        }

        return converter.convert(
                args[0],
                new DateTimeValue()).getHour();
    }
}
