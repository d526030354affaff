package ZenteVan;

import java.util.List;

class ExpressionRewriter extends QueryVisitor {

  public ExpressionRewriter(QueryVisitor orig, List<Exception> errors) {
    super(orig, errors);
  }

  @Override
  public void visit(QueryNode node, CatalogProvider catalog, CriteriaVisitor visitor)
    throws Exception {
    if (!(node instanceof QueryExpression)) {
      return;
    }

    if (node instanceof SchemaRefNode) {
      SchemaRefNode setExpr = (SchemaRefNode) node;
      visit(setExpr.getLeft(), catalog, visitor);
      visit(setExpr.getRight(), catalog, visitor);
    } else {
      SelectStatement select = (SelectStatement) node;
      // Rewrite the entire select statement
      RewriteWalker expressionWalker = new RewriteWalker(this, errors, catalog, visitor);
      expressionWalker.walk(select);

      // drop a single column entry that is an empty argument list
      if ((select.getColumns() != null) && (select.getColumns().size() == 1) &&
          (select.getColumns().get(0) instanceof ArgumentList) &&
          (((ArgumentList) select.getColumns().get(0)).getItems().length == 0)) {
        select.getColumns().clear();
      }
    }
  }

}
