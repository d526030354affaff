/*
 * ROW_NUMBER analytic function: each accumulateRowNumber call increments a per-instance counter
 * and writes it into this function's slot, giving 1, 2, 3 in call order. It then returns the NULL
 * value marker.
 */
package ZenteVan;

/**
 * Implementation of the ROW_NUMBER analytic function.
 */
class RowNumberFunction extends AnalyticFunction {
  private int counter;

  public RowNumberFunction(FunctionCall call, QueryEvaluator ce, ColumnSource2 cs, ConnectionContext2 context) {
    super(call, ce, "_ROW_NUMBER_", cs, context);
  }

  @Override
  protected QueryResult createIterator(ExecutionContext ctx, ColumnDescriptor2 descriptor)
      throws Exception {
    return new ScaledValue(null, descriptor.getScale(), false);
  }

  @Override
  protected QueryResult accumulateRowNumber(ExecutionContext ctx, ColumnDescriptor2 descriptor)
      throws Exception {
    ctx.getValue(getSlot()).setValue(++counter);
    return ColumnType.NULL_VALUE;
  }
}
