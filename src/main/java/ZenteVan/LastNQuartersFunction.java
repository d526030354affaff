/*
 * Produces the two timestamp bounds of a LAST_N_QUARTERS range, both taken from the current date
 * and converted by the parent's date converter.
 */
package ZenteVan;

class LastNQuartersFunction extends AbstractNode
{


	public LastNQuartersFunction(DateContext dc)
	{
		super(dc);
	}

	@Override
	public String getName()
	{
		return "LAST_N_QUARTERS";
	}

	@Override
	public Literal getFirstOperand()
	{
		DateTimeValue date = new DateTimeValue();
		// Steps back to the start of the current quarter and then 3*index months more; in May with
		// index 2 that is 7 months, giving October 1 of the prior year.
		date.addMonths(-1 * ((3 * index) + (date.getMonth() - 1) % 3));
		DateTimeValue v = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(v)));
	}

	@Override
	public Literal getSecondOperand()
	{
		DateTimeValue date = new DateTimeValue();
		// Steps back to the first month of the current quarter: in May, -4 % 3 is -1, giving April
		// 1.
		date.addMonths(-1 * (date.getMonth() - 1) % 3);
		DateTimeValue v = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(v)));
	}
}
