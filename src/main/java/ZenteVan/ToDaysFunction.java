/*
 * Implements TO_DAYS. The single argument is converted to a date-time and null yields null. Dates
 * before 1582-10-15 raise an error, and later ones return their distance from that date plus a
 * fixed offset.
 */
package ZenteVan;

public class ToDaysFunction extends AbstractFunction {
    private static DateTimeValue gregorianStart = new DateTimeValue(1582, 10, 15, 0, 0, 0);
    // day number returned for gregorianStart itself
    private static int dayOffset = 578101;
    public ToDaysFunction() {
        super("TO_DAYS", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArguments(args);

        DateTimeValue dtValue = converter.toDateTime(args[0], (DateTimeValue) null);

        if (dtValue == null) {
            return null;
        }

        if (dtValue.getJulianDay() < gregorianStart.getJulianDay()) {
            Object[] objects = new Object[] { dtValue.toString() };
            throw ErrorMessages2.formatWithType(
                "Function",
                "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.",
                objects);
        } else {
            // The difference is cast to int before dayOffset is added, so gregorianStart itself
            // gives dayOffset.
            return(int)dtValue.diff(gregorianStart, 0) + dayOffset;
        }
    }
}
