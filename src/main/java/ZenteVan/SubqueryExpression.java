/*
 * Expression node that wraps a subquery RootNode. It reports itself as neither aggregate nor
 * complex and yields an empty LiteralValue for both getValue forms. accept dispatches to the
 * visitor's visit for this type. clone copies the subquery through its own clone, and a null
 * subquery stays null.
 */
package ZenteVan;

public final class SubqueryExpression extends Expression {
   private final RootNode subquery;

   @Override
   public void accept(ExpressionVisitor visitor) throws Exception {
      visitor.visit(this);
   }

   @Override
   public boolean isAggregate() {
      return false;
   }

   @Override
   public boolean isComplex(boolean ignorePrecedence) {
      return false;
   }

   @Override
   public LiteralValue getValue() {
      return LiteralValue.empty();
   }

   @Override
   public LiteralValue getValue(boolean insertMode) {
      return LiteralValue.empty();
   }

   public RootNode getSubquery() {
      return this.subquery;
   }

   @Override
   public Object clone() {
      RootNode subqueryCopy = this.subquery != null ? (RootNode)this.subquery.clone() : null;
      return new SubqueryExpression(subqueryCopy);
   }

   public SubqueryExpression(RootNode subquery) {
      this.subquery = subquery;
   }
}
