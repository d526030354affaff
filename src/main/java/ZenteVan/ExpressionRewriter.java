/*
 * Query visitor that walks into both sides of set operations, runs a CriteriaVisitor over each
 * select, and then removes a lone empty argument list from its columns.
 */
package ZenteVan;

import java.util.List;

class ExpressionRewriter extends QueryVisitor {

  public ExpressionRewriter(QueryVisitor orig, List<Exception> errors) {
    super(orig, errors);
  }

  @Override
  public void visit(Command2 node, CatalogProvider catalog, CriteriaVisitor visitor)
    throws Exception {
    // Only RootNode instances are handled; other commands are left unchanged.
    if (!(node instanceof RootNode)) {
      return;
    }

    if (node instanceof SchemaRefNode) {
      SchemaRefNode setExpr = (SchemaRefNode) node;
      visit(setExpr.getLeft(), catalog, visitor);
      visit(setExpr.getRight(), catalog, visitor);
    } else {
      SelectStatement select = (SelectStatement) node;
      // Rewrite the entire select statement
      CriteriaVisitor expressionWalker = new CriteriaVisitor(this, errors, catalog, visitor);
      expressionWalker.process(select);

      // drop a single column entry that is an empty argument list
      if ((select.getColumns() != null) && (select.getColumns().size() == 1) &&
          (select.getColumns().get(0) instanceof ArgumentList) &&
          (((ArgumentList) select.getColumns().get(0)).getItems().length == 0)) {
        // Reached when the only column is an ArgumentList with zero items, which leaves the select
        // with no columns.
        select.getColumns().clear();
      }
    }
  }

}
