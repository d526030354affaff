package ZenteVan;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * FROM_UNIXTIME(time [, inSeconds]) converts a Unix time to a timestamp in GMT.
 * The time is taken as seconds unless the second argument is false, in which
 * case it is taken as milliseconds.
 */
public class FromUnixtimeFunction extends AbstractFunction {

    public FromUnixtimeFunction() {
        super("FROM_UNIXTIME", 93, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArguments(args);
        if (isNull(args[0]))
            return null;
        // A time that cannot be converted becomes -1, which in seconds mode gives one second
        // before the epoch.
        long lvTime = converter.asLong(args[0], -1L);
        boolean lvTimestamp = true;
        if (args.length > 1)
            lvTimestamp = converter.asBoolean(args[1], true);
        // Seconds become milliseconds, e.g. 1700000000 becomes 1700000000000. Above about 9.2e15
        // seconds the long multiplication overflows.
        if (lvTimestamp)
            lvTime *= 1000;
        return toDate(lvTime);
    }

    private DateTimeValue toDate(long pvTimeToUse) throws Exception {
        try {
            GregorianCalendar lvCalendar = new GregorianCalendar();
            lvCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            lvCalendar.setTimeInMillis(pvTimeToUse);
            return new DateTimeValue(lvCalendar.getTime());
        } catch (Exception exception) {
            throw ErrorMessages2.formatWithType("Function", exception
                    .getMessage(), new Object[0]);
        }
    }
}
