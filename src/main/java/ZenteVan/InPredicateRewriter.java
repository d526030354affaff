/*
 * Rewrites a query's WHERE clause, turning a column IN test against a plain subquery on the same
 * table into a column IS NOT NULL test. visit passes the top-level WHERE expression to
 * simplifyAnd, which walks OrCondition nodes whose operator is And. Each Comparison leaf is
 * checked by isRedundantIn, which uses isSameTable to match the subquery's FROM to the outer FROM.
 * The node is rebuilt only where a child changed, so visit can detect a change by reference.
 */
package ZenteVan;

import java.util.List;

public final class InPredicateRewriter extends QueryVisitor {
   public InPredicateRewriter(QueryVisitor parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void visit(Command2 command, CatalogProvider context, CriteriaVisitor visitor) throws Exception {
      // Only a RootNode whose WHERE is an Expression is rewritten; any other command is left as it
      // is.
      if (!(command instanceof RootNode) || !(((RootNode) command).getWhere() instanceof Expression)) return;
      RootNode node = (RootNode) command;
      Expression whereClause = (Expression) node.getWhere();
      Expression newWhereClause = this.simplifyAnd(whereClause, node.getFrom());
      // simplifyAnd returns the very same object when nothing was rewritten, so a reference
      // comparison is enough to decide whether to call setWhere.
      if (newWhereClause != whereClause) {
         node.setWhere(newWhereClause);
      }

   }

   // Replaces "col IN (SELECT col FROM <same table>)" conditions by "col IS NOT NULL", also inside AND chains.
   private Expression simplifyAnd(Expression expression, ConnectionHandle2 source) {
      if (expression instanceof OrCondition) {
         OrCondition binExpr = (OrCondition)expression;
         // Only And links are walked; an OrCondition with any other operator is returned
         // unchanged, because dropping its IN test would change which rows match.
         if (binExpr.getOperator() == LogicalOperator.And) {
            Expression2 left = binExpr.getLeft();
            Expression2 right = binExpr.getRight();
            Expression2 newLeft = left;
            Expression2 newRight = right;
            if (left instanceof Expression) {
               newLeft = this.simplifyAnd((Expression)left, source);
            }

            if (right instanceof Expression) {
               newRight = this.simplifyAnd((Expression)right, source);
            }

            boolean leftRemoved = false;
            if (newLeft != left) {
               leftRemoved = true;
            }

            boolean rightRemoved = false;
            if (newRight != right) {
               rightRemoved = true;
            }

            // A new OrCondition is built only when a side changed, so an untouched subtree keeps
            // its identity.
            if (leftRemoved || rightRemoved) {
               if (newLeft == null && newRight == null) {
                  return null;
               }

               if (newLeft == null) {
                  return (Expression)newRight;
               }

               if (newRight == null) {
                  return (Expression)newLeft;
               }

               return new OrCondition(newLeft, binExpr.getOperator(), newRight);
            }
         }
      } else if (expression instanceof Comparison && this.isRedundantIn((Comparison)expression, source)) {
         // Example: with outer FROM t, "id IN (SELECT id FROM t)" becomes "id IS NOT NULL", since
         // every non-null id in t appears in the subquery's result.
         return new Comparison(((Comparison)expression).getLeft(), FilterOperator.IS_NOT, Literal.nullLiteral());
      }

      return expression;
   }

   private boolean isRedundantIn(Comparison expression, ConnectionHandle2 source) {
      if (expression != null && expression.getOperator() == FilterOperator.IN) {
         if (expression.getLeft() instanceof ColumnRef && expression.getRight() instanceof WrappedExpression) {
            ColumnRef colExpr = (ColumnRef)expression.getLeft();
            RootNode subquery = ((WrappedExpression)expression.getRight()).getExpression();
            // Any WHERE, non-empty GROUP BY, LIMIT or OFFSET on the subquery may drop rows of the
            // table, so the IN test can no longer be replaced.
            if (subquery.getWhere() != null) {
               return false;
            } else if (subquery.getGroupBy() != null && subquery.getGroupBy().size() > 0) {
               return false;
            } else if (subquery.getLimit() != null) {
               return false;
            } else if (subquery.getOffset() != null) {
               return false;
            } else {
               ExpressionList selectColumns = subquery.getColumns();
               // The subquery must select exactly one column, and its name must match the outer
               // column under StringUtil.isSame.
               if (selectColumns != null && selectColumns.size() == 1) {
                  BaseExpression nameExpr = (BaseExpression)selectColumns.get(0);
                  if (!StringUtil.isSame(colExpr.getName(), nameExpr.getName())) {
                     return false;
                  } else {
                     return !this.isSameTable(source, subquery.getFrom()) ? false : true;
                  }
               } else {
                  return false;
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Catalog, schema and table name must all match under StringUtil.isSame; if either handle is
    * null, the tables are treated as different.
    */
   private boolean isSameTable(ConnectionHandle2 t1, ConnectionHandle2 t2) {
      if (t1 != null && t2 != null) {
         if (!StringUtil.isSame(t1.getCatalog(), t2.getCatalog())) {
            return false;
         } else if (!StringUtil.isSame(t1.getSchema(), t2.getSchema())) {
            return false;
         } else {
            return StringUtil.isSame(t1.getTableName(), t2.getTableName());
         }
      } else {
         return false;
      }
   }
}
