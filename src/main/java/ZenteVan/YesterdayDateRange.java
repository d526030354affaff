/*
 * Names the YESTERDAY range and supplies its bounds as timestamp literals: midnight at the start
 * of the previous day and midnight at the start of today. Each bound is computed from the current
 * time when requested and converted by the parent's date converter.
 */
package ZenteVan;

class YesterdayDateRange extends AbstractNode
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
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt1)));
    }

    @Override
    public Literal getSecondOperand() 
    {
        DateTimeValue now = new DateTimeValue();
        DateTimeValue dt1 = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt1)));
    }
}
