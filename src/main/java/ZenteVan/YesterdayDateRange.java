package ZenteVan;

class YesterdayDateRange extends PeriodRange
{
    public YesterdayDateRange(DateContext parent)
    {
        super(parent);
    }

    @Override
    public String getName() 
    {
        return "YESTERDAY";
    }

    @Override
    public Literal getFirstOperand() 
    {
        DateTimeValue now = new DateTimeValue();
        now.addDays(-1);
        DateTimeValue dt1 = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new Literal(ValueKind.DATETIME, parent.getFormatter().format(dt1));
    }

    @Override
    public Literal getSecondOperand() 
    {
        DateTimeValue now = new DateTimeValue();
        DateTimeValue dt1 = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new Literal(ValueKind.DATETIME, parent.getFormatter().format(dt1));
    }
}
