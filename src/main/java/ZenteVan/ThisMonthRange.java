/*
 * Supplies the THIS_MONTH date range as two timestamp literals. The range runs from the first day
 * of the current month at midnight to the first day of the next month, each converted by the
 * parent's date converter.
 */
package ZenteVan;

class ThisMonthRange extends AbstractNode {
    public ThisMonthRange(DateContext parentRange) {
        super(parentRange);
    }

    @Override
    public String getName() {
        return "THIS_MONTH";
    }

    @Override
    public Literal getFirstOperand() {
        DateTimeValue now = new DateTimeValue();
        DateTimeValue thisMonth = new DateTimeValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(thisMonth)));
    }

    @Override
    public Literal getSecondOperand() {
        DateTimeValue nextMonth = new DateTimeValue();
        // The month is added before the year and month are read, so the year follows the shifted
        // date rather than the current one.
        nextMonth.addMonths(1);
        DateTimeValue thisMonth = new DateTimeValue(nextMonth.getYear(), nextMonth.getMonth(), 1, 0, 0, 0);
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(thisMonth)));
    }
}
