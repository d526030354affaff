/*
 * Yields last calendar month as two TIMESTAMP literals, from midnight on day 1 of last month to
 * midnight on day 1 of this month. Both come from the current time and go through the parent's
 * date converter.
 */
package ZenteVan;

@SuppressWarnings("javadoc")
class LastMonthRange extends AbstractNode {

	/** Constructor */
	public LastMonthRange(DateContext parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "LAST_MONTH";
	}
	
	/** Returns the first operand value */
	@Override
	public Literal getFirstOperand() {
		DateTimeValue d = new DateTimeValue();
		// Only the year and month are kept below, so today's day and time are dropped.
		d.addMonths(-1);
		DateTimeValue dv = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dv)));
	}
	
	/** Returns the second operand value */
	@Override
	public Literal getSecondOperand() {
		DateTimeValue d = new DateTimeValue();
		DateTimeValue dv = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
		return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dv)));
	}
}
