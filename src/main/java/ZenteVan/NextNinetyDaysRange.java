/*
 * Named range NEXT_90_DAYS whose operands are TIMESTAMP literals at 00:00:00: the first on the
 * base day, the second 90 days later, each converted by the parent's date converter.
 */
package ZenteVan;

class NextNinetyDaysRange extends AbstractNode {
    public NextNinetyDaysRange(DateContext dateContext) {
        super(dateContext);
    }

    @Override
    public String getName() {
        return "NEXT_90_DAYS";
    }

    @Override
    public Literal getFirstOperand() {
        DateTimeValue base = new DateTimeValue();

        DateTimeValue firstDay = new DateTimeValue(base.getYear(), base.getMonth(), base.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(firstDay)));
    }

    @Override
    public Literal getSecondOperand() {
        // Each operand builds its own base value, so the two are computed independently.
        DateTimeValue base = new DateTimeValue();
        base.addDays(90);

        DateTimeValue firstDay = new DateTimeValue(base.getYear(), base.getMonth(), base.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(firstDay)));
    }
}
