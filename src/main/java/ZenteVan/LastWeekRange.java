package ZenteVan;

class LastWeekRange extends AbstractNode
{
	public LastWeekRange(DateContext context)
	{
		super(context);
	}

	
	@Override
	public String getName()
	{
		return "LAST_WEEK";
	}
	
	@Override
	public Literal getFirstOperand()
	{
		DateTimeValue date = new DateTimeValue();
		// Stepping back the day-of-week value plus seven days reaches the start of last week.
		// Rebuilding the date then drops the time, so the range starts at midnight.
		date.addDays(-1 * (date.getDayOfWeek()  + 7)); // Start of last week
		// now date should be first date of last week
		date = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(date)));
	}
	
	@Override
	public Literal getSecondOperand()
	{
		DateTimeValue date = new DateTimeValue();
		// The upper bound is midnight at the start of the current week.
		date.addDays(-1 * date.getDayOfWeek()); // Start of this week
		date = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(date)));
	}

}
