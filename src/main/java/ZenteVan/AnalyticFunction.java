package ZenteVan;

/**
 * Base of the analytic (window) functions the driver evaluates, such as ROW_NUMBER: the function
 * keeps its accumulator in a position (slot) of the evaluation frame. open puts the accumulator
 * createIterator makes at that slot; accumulate takes each row in turn.
 */
abstract class AnalyticFunction {
  protected final FunctionCall call;
  protected final QueryEvaluator evaluator;
  protected final String name;
  protected final ColumnSource2 source;
  protected final ConnectionContext2 context;
  private int slot = -1;

  protected AnalyticFunction(FunctionCall call, QueryEvaluator evaluator, String name, ColumnSource2 source,
      ConnectionContext2 context) {
    this.call = call;
    this.evaluator = evaluator;
    this.name = name;
    this.source = source;
    this.context = context;
  }

  /** The position of the function's accumulator in the frame (the next free one when first opened). */
  protected int getSlot() {
    return slot;
  }

  /** Starts the rows: the accumulator is put at the function's slot of the frame. */
  public void open(ExecutionContext ctx, ColumnDescriptor2 descriptor) throws Exception {
    QueryResult accumulator = createIterator(ctx, descriptor);
    if (slot < 0)
      slot = ctx.size();
    ctx.set(slot, accumulator);
  }

  /** Takes the next row: the function updates its accumulator at the slot. */
  public QueryResult accumulate(ExecutionContext ctx, ColumnDescriptor2 descriptor) throws Exception {
    return accumulateRowNumber(ctx, descriptor);
  }

  /** The accumulator value the function starts with. */
  protected abstract QueryResult createIterator(ExecutionContext ctx, ColumnDescriptor2 descriptor)
      throws Exception;

  /** Updates the accumulator with the current row. */
  protected abstract QueryResult accumulateRowNumber(ExecutionContext ctx, ColumnDescriptor2 descriptor)
      throws Exception;
}
