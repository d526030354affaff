/*
 * Produces the bounds of the TODAY range: midnight of the current date and midnight of the next
 * day, both as converted timestamps.
 */
package ZenteVan;

class TodayFunction extends AbstractNode
{


	public TodayFunction(DateContext dc)
	{
		super(dc);
	}

	@Override
	public String getName()
	{
		return "TODAY";
	}

	@Override
	public Literal getFirstOperand()
	{
		DateTimeValue date = new DateTimeValue();
		DateTimeValue v = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(v)));
	}

	@Override
	public Literal getSecondOperand()
	{
		DateTimeValue date = new DateTimeValue();
		// The upper bound is the start of the following day, one day after the first operand.
		date.addDays(1);
		DateTimeValue v = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(v)));
	}
}
