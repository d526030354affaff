package ZenteVan;

/**
 * Simplifies the filters of a query before it is written for BigQuery: a HAVING of a query that
 * neither groups nor aggregates filters rows like a WHERE does (BigQuery takes HAVING only with
 * GROUP BY or an aggregate), so it is joined to the WHERE. Unions are simplified on each side.
 */
class AggregateFilterSimplifier {

  public static RootNode simplify(RootNode node) {
    if (node instanceof SchemaRefNode) {
      simplify(((SchemaRefNode) node).getLeft());
      simplify(((SchemaRefNode) node).getRight());
    } else if (node != null && node.getHaving() != null && !node.isAggregate()) {
      Expression2 having = node.getHaving();
      node.setWhere(node.getWhere() == null ? having
          : new OrCondition(new ParenExpr(node.getWhere()), true, new ParenExpr(having)));
      node.setHaving(null);
    }
    return node;
  }
}
