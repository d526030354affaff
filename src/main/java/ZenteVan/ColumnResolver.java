package ZenteVan;

/// Resolves expressions to column expressions.
public interface ColumnResolver {
  Expression2 resolve(BaseExpression expression) throws Exception;
  /**
   * Lets callers test an expression before calling resolve, which may throw.
   */
  boolean isResolvable(BaseExpression expression);
}
