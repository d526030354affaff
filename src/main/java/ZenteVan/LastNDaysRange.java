/*
 * Builds the two timestamp literals of the LAST_N_DAYS range, both at midnight. The start is
 * midnight index days before the current day, and the end is midnight of the current day, each
 * converted by the parent's date converter.
 */
package ZenteVan;

class LastNDaysRange extends AbstractNode {
	public LastNDaysRange(DateContext parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "LAST_N_DAYS";
	}

	@Override
	public Literal getFirstOperand() {
		// first : midnight N days before today
		DateTimeValue ts1 = new DateTimeValue();
		// Days are subtracted first and the time is truncated afterwards. For example, with index
		// 3 the range starts at midnight three days before the current date.
		ts1.addDays(-1 * index);
		DateTimeValue ts2 = new DateTimeValue(ts1.getYear(), ts1.getMonth(), ts1.getDay(), 0, 0, 0);

		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(ts2)));
	}

	@Override
	public Literal getSecondOperand() {
		// last : today at midnight
		DateTimeValue ts3 = new DateTimeValue();
		// The end bound is rebuilt from year, month and day alone, so the current time of day is
		// dropped.
		DateTimeValue ts4 = new DateTimeValue(ts3.getYear(), ts3.getMonth(), ts3.getDay(), 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(ts4)));
	}
}
