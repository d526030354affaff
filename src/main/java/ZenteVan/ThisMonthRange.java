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
    public TypedValue getFirstOperand() {
        DateTimeValue now = new DateTimeValue();
        DateTimeValue thisMonth = new DateTimeValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, parent.getDateConverter().convert(thisMonth));
    }

    @Override
    public TypedValue getSecondOperand() {
        DateTimeValue nextMonth = new DateTimeValue();
        nextMonth.addMonths(1);
        DateTimeValue thisMonth = new DateTimeValue(nextMonth.getYear(), nextMonth.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, parent.getDateConverter().convert(thisMonth));
    }
}
