package ZenteVan;

/** An ALTER TABLE operation: its kind and the column definitions (or other nodes) it applies. */
public class AbstractExpression extends AbstractOperation {

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public AbstractExpression(OperationType kind, ExpressionList<?> children, boolean optional, boolean distinct,
      boolean deterministic) {
    super(kind, (ExpressionList) children, optional, distinct, deterministic);
  }

  /** IF NOT EXISTS was given (ADD COLUMN). */
  public boolean isIfNotExists() {
    return optional;
  }

  /** IF EXISTS was given (DROP COLUMN). */
  public boolean isIfExists() {
    return deterministic;
  }
}
