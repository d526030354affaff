package ZenteVan;

/** Visits the expression nodes of the query model. */
public interface ExpressionVisitor {
  void visit(Expression2 expression) throws Exception;
}
