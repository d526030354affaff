/*
 * LDWEEK function that moves a date forward to day-of-week index 6, optionally shifts it by whole
 * weeks, and returns it without a time part.
 */
package ZenteVan;

public class LastDayOfWeekFunction extends AbstractFunction {

    public LastDayOfWeekFunction() {
        super("LDWEEK", 91, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext c, Object[] params) throws Exception {
        this.checkArguments(params);

        DateTimeValue date = toDate(c, params[0], DateTimeValue.today());
        // The offset is 6 minus the day index, so index 2 moves forward 4 days and index 6 stays
        // put.
        int offset = 7 - (date.getDayOfWeek() + 1);

        date.addDays(offset);

        if (params.length >= 2) {
            int weeks = converter.asInt(params[1], 0);

            date.addDays(7 * weeks);
        }

        return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay());
    }
}
