/*
 * Rewrites a query tree so that a FULL join in a SELECT's FROM clause becomes a UNION of the same
 * select, run once with LEFT joins and once with RIGHT joins, wrapped as an aliased subquery.
 * Set-operation nodes are walked on both sides. Each SELECT is handed to a CriteriaVisitor before
 * the join type is checked.
 */
package ZenteVan;

import java.util.List;

final class FullJoinRewriter extends QueryVisitor {
   /**
    * Numbers the union aliases q0, q1 and so on per rewriter instance, so several rewrites made by
    * one instance get distinct names.
    */
   private int aliasCounter = 0;

   public FullJoinRewriter(QueryVisitor parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void visit(Command2 node, CatalogProvider context, CriteriaVisitor visitor) throws Exception {
      if (node instanceof SchemaRefNode) {
         SchemaRefNode schemaRef = (SchemaRefNode)node;
         this.visit(schemaRef.getLeft(), context, visitor);
         this.visit(schemaRef.getRight(), context, visitor);
      } else {
         // Any node that is not a SchemaRefNode is cast to SelectFilter. A SELECT without a FROM,
         // or whose FROM has no join, is left unchanged.
         SelectFilter root = (SelectFilter)node;
         if (root.getFrom() == null) {
            return;
         }

         CriteriaVisitor finder = new CriteriaVisitor(this, this.errors, context, visitor);
         finder.process(root);
         if (!root.getFrom().hasJoin()) {
            return;
         }

         ConnectionHandle2 join = root.getFrom();
         if (join.getJoin().getType() != JoinType.FULL) {
            return;
         }

         // A FULL join is emulated by selecting * from the UNION of the LEFT and the RIGHT join.
         List<TableRef> joinTables = root.getJoins();
         // Both copies keep the same tables, conditions, USING lists and hints; only the join type
         // differs.
         ConnectionHandle2 leftJoin = this.rejoinAs(join, joinTables, JoinType.LEFT);
         ConnectionHandle2 rightJoin = this.rejoinAs(join, joinTables, JoinType.RIGHT);
         SchemaRefNode union = new SchemaRefNode(null, this.rebuildSelect(leftJoin, root), SetOperatorType.UNION.getText(), this.rebuildSelect(rightJoin, root));
         ConnectionHandle2 unionSrc = ConnectionHandle2.builder(union).alias("q" + this.aliasCounter++).build();
         String unionAlias = unionSrc.getAlias();
         ConstantExpr allCols = new ConstantExpr(ConnectionHandle2.named(unionAlias).build());
         ExpressionList fields = new ExpressionList();
         fields.add(allCols);
         // The outer select keeps only * over the union alias. WHERE, GROUP BY and HAVING are
         // cleared because each branch already applies them. ORDER BY, LIMIT and OFFSET stay on
         // the outer select, since rebuildSelect clears them in the branches.
         root.setColumns(fields);
         root.setFrom(unionSrc);
         root.setHaving((Expression)null);
         root.setGroupBy(new ExpressionList<Expression2>());
         root.setWhere((Expression)null);
      }
   }

   /**
    * Copies the source with its join cleared, then re-applies each table in list order through
    * QueryRewriter.join with the given type.
    */
   private ConnectionHandle2 rejoinAs(ConnectionHandle2 source, List<TableRef> joins, JoinType type) {
      ConnectionHandle2 join = source.toBuilder().join((TableRef)null).build();

      for (TableRef table : joins) {
         join = QueryRewriter.join(join, table.getTable(), type, table.getCondition(), table.getUsing(), table.getHint());
      }

      return join;
   }

   /**
    * Each branch takes the root's columns, WHERE, GROUP BY and HAVING, with no ordering or paging.
    */
   private SelectFilter rebuildSelect(ConnectionHandle2 from, SelectFilter root) {
      SelectFilter s = new SelectFilter(null);
      s.setColumns(root.getColumns());
      s.setFrom(from);
      s.setHaving(root.getHaving());
      s.setGroupBy(root.getGroupBy());
      s.setWhere(root.getWhere());
      s.setLimit((Expression2)null);
      s.setOffset((Expression2)null);
      s.setOrderBy(new ExpressionList());
      return s;
   }
}
