/*
 * Date-range node covering the index whole months before the current one: from the first of the
 * month index months back, up to but excluding the first of this month, both as TIMESTAMP
 * literals.
 */
package ZenteVan;

class LastNMonthsRange extends AbstractNode {

  public LastNMonthsRange(DateContext parent) {
    super(parent);
  }

  @Override
  public String getName() {
    return "LAST_N_MONTHS";
  }

  @Override
  public Literal getFirstOperand() {
    DateTimeValue now = new DateTimeValue();
    // Example: in mid-March with index 3, the start is December 1 at midnight.
    now.addMonths(-1 * index);

    // beginning of month of range start
    DateTimeValue rangeStart = new DateTimeValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(rangeStart)));
  }

  @Override
  public Literal getSecondOperand() {
    DateTimeValue now = new DateTimeValue();
    // exclude this month
    DateTimeValue rangeEnd = new DateTimeValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);

    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(rangeEnd)));
  }
}
