package ZenteVan;

import java.util.List;

final class FullJoinRewriter extends QueryVisitor {
   private int aliasCounter = 0;

   public FullJoinRewriter(QueryVisitor parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void process(QueryNode node, CriteriaContext context, CriteriaVisitor visitor) throws Exception {
      if (node instanceof SchemaRefNode) {
         SchemaRefNode schemaRef = (SchemaRefNode)node;
         this.process(schemaRef.getLeft(), context, visitor);
         this.process(schemaRef.getRight(), context, visitor);
      } else {
         SelectFilter root = (SelectFilter)node;
         if (root.getSource() == null) {
            return;
         }

         NestedQueryVisitor finder = new NestedQueryVisitor(this, this.errors, context, visitor);
         finder.visitSelect(root);
         if (!root.getSource().hasJoin()) {
            return;
         }

         ConnectionHandle join = root.getSource();
         if (join.getJoin().getType() != JoinType.FULL) {
            return;
         }

         // A FULL join is emulated by selecting * from the UNION of the LEFT and the RIGHT join.
         ExpressionList joinTables = root.getJoins();
         ConnectionHandle lft = this.copySelectWith(join, joinTables, JoinType.LEFT);
         ConnectionHandle rgt = this.copySelectWith(join, joinTables, JoinType.RIGHT);
         SchemaRefNode union = new SchemaRefNode(this.rebuildSelect(lft, root), root.getParent());
         union.setOperator(SetOperatorType.UNION);
         union.setRight(this.rebuildSelect(rgt, root));
         ConnectionHandle unionSrc = ConnectionHandle.fromQuery(union).alias("q" + this.aliasCounter++).build();
         String unionAlias = unionSrc.getAlias();
         ConstantExpr allCols = new ConstantExpr(ConnectionHandle.named(unionAlias).build());
         ExpressionList fields = new ExpressionList();
         fields.add(allCols);
         root.setColumns(fields);
         root.setSource(unionSrc);
         root.setHaving((Expression)null);
         root.setGroupBy(new ExpressionList(), false);
         root.setWhere((Expression)null);
         root.setOrderBy(new ExpressionList());
         root.setLimit((Expression2)null);
         root.setOffset((Expression2)null);
      }
   }

   private ConnectionHandle copySelectWith(ConnectionHandle source, ExpressionList<TableRef> joins, JoinType type) {
      ConnectionHandle join = ConnectionHandle.named(source.getTableName()).subquery(source.getSubquery()).alias(source.getAlias()).join((TableRef)null).columnAliases(source.getColumnAliases()).hints(source.getHints()).pivot(source.getPivot()).unpivot(source.getUnpivot()).sample(source.getSample()).build();

      for (TableRef table : joins) {
         join = JoinBuilder.addJoin(join, table.getTable(), type, table.getCondition(), table.getUsingColumns(), table.getHints());
      }

      return join;
   }

   private SelectFilter rebuildSelect(ConnectionHandle from, SelectFilter root) {
      SelectFilter s = new SelectFilter(null);
      s.setColumns(root.getColumns());
      s.setSource(from);
      s.setHaving(root.getHaving());
      s.setGroupBy(root.getGroupBy(), root.isGroupByAll());
      s.setWhere(root.getWhere());
      s.setLimit(root.getLimit());
      s.setOffset(root.getOffset());
      s.setOrderBy(root.getOrderBy());
      return s;
   }
}
