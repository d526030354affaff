/*
 * Builds the LAST_N_WEEKS timestamp range from two midnight dates converted by the parent's date
 * converter. The second bound is today moved back by its day-of-week value, and the first bound
 * moves back a further 7 × index days.
 */
package ZenteVan;

class LastNWeeks extends AbstractNode {
    public LastNWeeks(DateContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_N_WEEKS";
    }

    @Override
    public Literal getFirstOperand() {
        DateTimeValue dt = new DateTimeValue();

        // With a day-of-week value of 3 and index 2, this moves back 3 + 14 = 17 days.
        dt.addDays(-1 * (dt.getDayOfWeek() + 7 * index));

        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }

    @Override
    public Literal getSecondOperand() {
        DateTimeValue dt = new DateTimeValue();

        dt.addDays(-1 * dt.getDayOfWeek());

        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }
}
