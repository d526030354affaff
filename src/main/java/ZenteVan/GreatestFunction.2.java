package ZenteVan;

import java.util.List;

public final class GreatestFunction extends ColumnFunctionExpression {
  private ResultType cachedResult;

  public GreatestFunction(FunctionCall call, List<QueryEvaluator> children) {
    super(call, "GREATEST", children);
  }

  @Override
  public Object evaluate(ConnectionContext2 context, RowCursor row) throws Exception {
    Object accumulator = super.evaluate(context, row);
    if (accumulator == null) {
      return null;
    } else {
      ResultType c = compile(context);
      return context.getMetadata().convertValue(accumulator, c.dataType, c.subType, null);
    }
  }

  @Override
  public ResultType compile(ConnectionContext2 context) throws Exception {
    if (cachedResult == null) {
      int c = argCount();
      for (int i = 0; i < c; i++) {
        QueryEvaluator arg = argAt(i);
        ResultType ct = arg.compile(context);
        if (cachedResult == null) {
          cachedResult = ct;
        } else {
          if (TypePromotion.shouldPromote(cachedResult.dataType, ct.dataType)) {
            cachedResult = ct;
          }
        }
      }
      if (cachedResult == null) {
        throw ErrorBuilder.create(ErrorCategory.SQL, "Invalid LEAST expression.");
      }
    }
    return cachedResult;
  }
}
