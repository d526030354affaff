package ZenteVan;

class NextQuartersFunction extends AbstractNode
{
  // Constructor
  public NextQuartersFunction(DateContext context)
  {
    super(context);
  }


  // Get function name token
  @Override
  public String getName() { return "NEXT_N_QUARTERS"; }


  // Get expression that computes first operand
  @Override
  public Literal getFirstOperand()
  {
    // First day of the next quarter (months: 1,4,7,10)
    DateTimeValue dstart = new DateTimeValue();
    // Months to the next quarter start: May (5) gives 3 - (4 % 3) = 2, so July; April gives 3, so
    // also July, never 0.
    dstart.addMonths(3 - ((dstart.getMonth()-1) % 3));

    // The day is set to 1 and the time to midnight only after the month shift.
    DateTimeValue dt = new DateTimeValue(dstart.getYear(), dstart.getMonth(), 1, 0, 0, 0);
    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, this.parent.getDateConverter().convert(dt)));
  }


  // Get expression that computes second operand
  @Override
  public Literal getSecondOperand()
  {
    // First day of the quarter that lies the given number of quarters after the next one
    DateTimeValue dstart = new DateTimeValue();
    // Each index step moves three more months past the next quarter start.
    int add = 3 * this.index;
    dstart.addMonths(3 - ((dstart.getMonth()-1) % 3) + add);

    DateTimeValue dt = new DateTimeValue(dstart.getYear(), dstart.getMonth(), 1, 0, 0, 0);
    return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, this.parent.getDateConverter().convert(dt)));
  }

} // End NextQuartersFunction
