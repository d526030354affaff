/*
 * Walks a query tree and, for a select whose group-by list names only columns that the select or a
 * nested subquery exposes as parameter expressions, empties that group-by list. Compound nodes are
 * split into left and right halves, each visited on its own. A select is first handed to a
 * CriteriaVisitor sharing this visitor's error list and context, and only then is its group-by
 * checked.
 */
package ZenteVan;

import java.util.List;

public class FilterVisitor extends QueryVisitor {

  public FilterVisitor(QueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Command2 schemaFilter, CatalogProvider context,
      CriteriaVisitor parent) throws Exception {
    // Nodes that are not root nodes are ignored, so the SchemaRefNode branch is reached only by
    // nodes of both kinds.
    if (!(schemaFilter instanceof RootNode)) {
      return;
    }
    if (schemaFilter instanceof SchemaRefNode) {
      visit(((SchemaRefNode)schemaFilter).getLeft(), context, parent);
      visit(((SchemaRefNode)schemaFilter).getRight(), context, parent);
      return;
    }
    SelectFilter selectFilter = (SelectFilter) schemaFilter;
    new CriteriaVisitor(this, errors, context, parent).process(selectFilter);
    ExpressionList expressions = selectFilter.getGroupBy();
    if (expressions == null || expressions.size() == 0) {
      // selectFilter did not have expressions.
      return;
    }
    // Parameter entries are skipped; one non-column entry or one unmatched column leaves the
    // group-by as it is.
    for (int i = 0; i < expressions.size(); i++) {
      Expression2 select = (Expression2) expressions.get(i);
      if (select instanceof ParameterExpression) {
        continue;
      }
      if (!(select instanceof ColumnRef)) {
        // non-column expression
        return;
      }
      if (!containsMatch((ColumnRef) select, selectFilter)) {
        // No match
        return;
      }
    }

    // Since all of expressions are found in the subquery, those
    // expressions can be removed from the outer query.
    selectFilter.setGroupBy(new ExpressionList<Expression2>());
  }

  /**
   * A match needs a same-named column that is also a parameter expression; otherwise the search
   * follows nested subqueries in the FROM source and returns false at the first source that is not
   * a subquery.
   */
  private boolean containsMatch(ColumnRef columnExpr,
      RootNode schemaFilter) {
    ExpressionList expressions = schemaFilter.getColumns();
    for (int i = 0; i < expressions.size(); i++) {
      BaseExpression expr = (BaseExpression) expressions.get(i);
      if (StringUtil.namesMatch(columnExpr.getName(), expr.getName())
          && expr instanceof ParameterExpression) {
        return true;
      }
    }
    ConnectionHandle2 from = schemaFilter.getFrom();
    if (from.isSubquery()) {
      return containsMatch(columnExpr, from.getSubquery());
    }
    return false;
  }
}
