package ZenteVan;

import java.util.Hashtable;

public class CriteriaFilterVisitor extends ExpressionRewriter
{
   private final Hashtable<String, ColumnSet2> handlers;
   private final boolean excludeInvalid;
   private final ConnectionHandle2 catalog;

   public CriteriaFilterVisitor(Hashtable<String, ColumnSet2> handlers, ConnectionHandle2 catalog, boolean excludeInvalid)
   {
      this.handlers = handlers;
      this.excludeInvalid = excludeInvalid;
      this.catalog = catalog;
   }

   @Override
   protected BaseExpression visitValue(BaseExpression expression) throws Exception
   {
      if (SqlClauseType.CRITERIA == clause)
      {
         if (expression instanceof ColumnExpression)
         {
            String tableName = StringUtil.normalizeName(catalog.getName());
            if (handlers.containsKey(tableName))
            {
               ColumnSet2 rec = handlers.get(tableName);
               ColumnMetadata2 col = rec.getColumn(expression.getName());
               boolean invalid = !(col != null && (col.isMultiValued() || StringUtil.toBoolean(col.getProperty("IsValidInWhere"), false)));

               if (invalid && excludeInvalid)
               {
                  return null;
               }
            }

         }
      }

      return super.visitValue(expression);
   }

   @Override
   protected Expression visitCondition(Expression expr) throws Exception
   {
      if (expr instanceof OrCondition)
      {
         OrCondition condition = (OrCondition) expr;
         Expression2 left = this.visit(condition.getLeft());
         Expression2 right = this.visit(condition.getRight());

         if (left == condition.getLeft() && right == condition.getRight())
         {
            return condition; // unchanged
         }

         if (left != null && right != null)
         {
            return new OrCondition(left, condition.getOperator(), right);
         }
         if (left != null)
         {
            return (Expression) left;
         }
         if (right != null)
         {
            return (Expression) right;
         }
         return null;
      }

      if (expr instanceof Comparison)
      {
         Comparison comparison = (Comparison) expr;
         Expression2 left = this.visit(comparison.getLeft());
         Expression2 right = this.visit(comparison.getRight());

         if (left == comparison.getLeft() && right == comparison.getRight())
         {
            return comparison; // unchanged
         }

         if (left == null || right == null)
         {
            // ignoring one side means ignoring the whole comparison
            return null;
         }

         return new Comparison(left, comparison.getOperator(), right);
      }

      return super.visitCondition(expr);
   }
}
