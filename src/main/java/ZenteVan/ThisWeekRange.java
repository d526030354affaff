/*
 * Supplies the THIS_WEEK range as two TIMESTAMP literals, each built through the parent's date
 * converter: midnight at the start of the current week and midnight at the start of the next week.
 */
package ZenteVan;

class ThisWeekRange extends AbstractNode {
    public ThisWeekRange(DateContext c) {
        super(c);
    }

    @Override
    public String getName() {
        return "THIS_WEEK";
    }

    @Override
    public Literal getFirstOperand() {
        DateTimeValue dt = new DateTimeValue();
        dt.addDays(-1 * dt.getDayOfWeek()); // back to the first day of the week
        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }

    @Override
    public Literal getSecondOperand() {
        DateTimeValue dt = new DateTimeValue();
        // If getDayOfWeek gives 3, the first operand goes back 3 days and this one forward 4, so
        // the two bounds are exactly 7 days apart.
        dt.addDays(7 - dt.getDayOfWeek()); // forward to the first day of the next week
        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }

}
