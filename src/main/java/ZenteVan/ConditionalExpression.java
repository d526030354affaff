/*
 * Yields the fallback's value only when the condition holds. Otherwise it returns the shared
 * NULL_MARKER, a sentinel object distinct from null.
 */
package ZenteVan;

public final class ConditionalExpression extends AbstractCapabilities {
  public static final Object NULL_MARKER = new Object();

  private final QueryEvaluator condition;

  private final QueryEvaluator fallback;

  public ConditionalExpression(QueryEvaluator condition, QueryEvaluator fallback) {
    this.condition = condition;
    this.fallback = fallback;
  }

  public QueryEvaluator getCondition() {
    return condition;
  }

  public QueryEvaluator getFallback() {
    return fallback;
  }

  @Override
  public Object evaluate(ConnectionContext2 context, RowCursor rows) throws Exception {

    Object value = condition.evaluate(context, rows);
    // A Boolean true is accepted directly. Any other value, such as a number or a string, is
    // judged by the connection metadata's isTrue, with false as the default.
    if ((value instanceof Boolean) && ((Boolean) value).booleanValue()) {
      return fallback.evaluate(context, rows);
    }

    if (context.getMetadata().isTrue(value, false)) {
      return fallback.evaluate(context, rows);
    }

    return NULL_MARKER;
  }

  @Override
  public ResultType compile(ConnectionContext2 context) throws Exception {
    return fallback.compile(context);
  }

  @Override
  public boolean isReady() throws Exception {
    if (condition == null || fallback == null) {
      return false;
    }

    if (condition.isReady() && fallback.isReady()) {
      return true;
    }

    return false;
  }

}
