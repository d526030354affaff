/*
 * Computes the SQL QUARTER of its one argument: a null argument gives null, otherwise the value is
 * converted to a date-time and months 1–3, 4–6, 7–9 and 10–12 give 1 to 4. A month of 0 or below,
 * or above 12, raises the "Month is not a valid value." error. For example, month 8 fails the
 * checks for 3 and 6 and returns 3.
 */
package ZenteVan;

public class QuarterFunction extends AbstractFunction {
    public QuarterFunction() {
        super("QUARTER", 4, 1, 1);
    }

    public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
        checkArguments(arguments);
        if (isNull(arguments[0])) {
            return null;
        }
        int month = converter.toDateTime(arguments[0], new DateTimeValue()).getMonth();
        if (month <= 0) {
            throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("Month is not a valid value."), new Object[0]);
        } else if (month <= 3) {
            return 1;
        } else {
            if (month <= 6) {
                return 2;
            }
            if (month <= 9) {
                return 3;
            }
            if (month <= 12) {
                return 4;
            }
            throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("Month is not a valid value."), new Object[0]);
        }
    }
}
