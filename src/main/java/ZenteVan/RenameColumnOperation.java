/*
 * Expression node for renaming a column. It holds the source and target column expressions and
 * gives the base expression the RENAME_COLUMN operation type with an empty operand list.
 */
package ZenteVan;


public final class RenameColumnOperation extends AbstractExpression{
   private final BaseExpression fromColumn;
   private final BaseExpression toColumn;

   public RenameColumnOperation(final BaseExpression fromColumn, final BaseExpression toColumn) {
         super(
                 OperationType.RENAME_COLUMN,
                 new ExpressionList<Expression>(),
                 false, false, false);

         this.fromColumn = fromColumn;
         this.toColumn = toColumn;
      }
    

      public BaseExpression getFromColumn() {
         return fromColumn;
      }

      public BaseExpression getToColumn() {
         return toColumn;
      }
}
