/*
 * Rewrites a parsed expression so that, inside the criteria clause, comparisons on columns of the
 * target table that cannot be filtered are removed. A column reference is invalid when the table's
 * column list lacks it or when it is neither multi-valued nor marked IsValidInWhere. When
 * exclusion is on, rewriteNode returns null for such a reference. rewrite passes those nulls
 * upward: a comparison that loses either side disappears, and a logical condition either
 * disappears or collapses to its surviving side.
 */
package ZenteVan;

import java.util.Hashtable;

public class CriteriaFilterVisitor extends ExpressionRewriter3
{
   private final Hashtable<String, ColumnList2> columnsByTable;
   private final boolean excludeInvalid;
   private final ConnectionHandle2 table;

   public CriteriaFilterVisitor(Hashtable<String, ColumnList2> columnsByTable, ConnectionHandle2 table, boolean excludeInvalid)
   {
      this.columnsByTable = columnsByTable;
      this.excludeInvalid = excludeInvalid;
      this.table = table;
   }

   @Override
   protected BaseExpression rewriteNode(BaseExpression expression) throws Exception
   {
      if (SqlClauseType.CRITERIA == currentClause)
      {
         if (expression instanceof ColumnRef)
         {
            // Table names are normalized before the lookup, so the map keys must use the same
            // normalized form. Tables absent from the map keep all their columns.
            String tableName = StringUtil.normalizeName(table.getName());
            if (columnsByTable.containsKey(tableName))
            {
               ColumnList2 columns = columnsByTable.get(tableName);
               ColumnMetadata2 column = columns.findColumn(expression.getName(), null);
               // Example: a column that is found but is not multi-valued and has no IsValidInWhere
               // value is invalid, because toBoolean falls back to false.
               boolean invalid = !(column != null && (column.isMultiValued() || StringUtil.toBoolean(column.getProperty("IsValidInWhere"), false)));

               if (invalid && excludeInvalid)
               {
                  return null;
               }
            }

         }
      }

      // Valid columns, other clauses and other node kinds all go to the base rewriter.
      return super.rewriteNode(expression);
   }

   @Override
   protected Expression rewrite(Expression expr) throws Exception
   {
      if (expr instanceof OrCondition)
      {
         OrCondition condition = (OrCondition) expr;
         Expression2 left = this.rewriteExpression(condition.getLeft());
         Expression2 right = this.rewriteExpression(condition.getRight());

         // Reference equality on both sides means nothing below changed, so the original node is
         // kept instead of being rebuilt.
         if (left == condition.getLeft() && right == condition.getRight())
         {
            return condition; // unchanged
         }

         if (left != null && right != null)
         {
            return new OrCondition(left, condition.getOperator(), right);
         }
         // ignoring one side of an OR means ignoring the whole condition
         if (condition.isOr())
         {
            return null;
         }
         // Reached only for a non-OR operator such as AND with one side dropped. The other side
         // then stands alone, so a AND b with b removed becomes a.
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
         Expression2 left = this.rewriteExpression(comparison.getLeft());
         Expression2 right = this.rewriteExpression(comparison.getRight());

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

      return super.rewrite(expr);
   }
}
