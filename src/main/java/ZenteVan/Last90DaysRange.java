/*
 * Supplies the LAST_90_DAYS range as two TIMESTAMP literals passed through the parent's date
 * converter. The lower bound is a fresh DateTimeValue moved back 90 days and the upper is a fresh
 * one. Each is rebuilt from year, month and day with zero hours, minutes and seconds, so the time
 * of day is dropped.
 */
package ZenteVan;

class Last90DaysRange
  extends AbstractNode { public Last90DaysRange(DateContext context) { super(context); }

  @Override
  public String getName() {
    return "LAST_90_DAYS";
  }

  // midnight 90 days ago
  @Override
  public Literal getFirstOperand() {
    DateTimeValue nextIter = new DateTimeValue();
    nextIter.addDays(-90);
    DateTimeValue nextDate = new DateTimeValue(nextIter.getYear(), nextIter.getMonth(), nextIter.getDay(), 0, 0, 0);

    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP,
        parent.getDateConverter().convert(nextDate)));
  }

  // midnight today
  @Override
  public Literal getSecondOperand() {
    DateTimeValue nextIter = new DateTimeValue();
    DateTimeValue nextDate = new DateTimeValue(nextIter.getYear(), nextIter.getMonth(), nextIter.getDay(), 0, 0, 0);
    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP,
        parent.getDateConverter().convert(nextDate)));
  } }
