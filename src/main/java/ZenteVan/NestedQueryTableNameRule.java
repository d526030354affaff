/*
 * Rewrites the command tree through a NestedTableNameAppender. It accepts only selectable tables
 * and leaves out a single-table select whose from clause is a subquery.
 */
package ZenteVan;

import java.util.List;

final class NestedQueryTableNameRule extends QueryRuleBase {

  public NestedQueryTableNameRule(CatalogProvider context, List<Exception> errors) {
    super(RuleType.AppendNestedQueryTableName, context, errors);
  }

  @Override
  public void handle(Command2 root, CriteriaVisitor visitor) {
    NestedTableNameAppender visitor2 = new NestedTableNameAppender(null, this.errors);
    visitor2.rewrite(root, this.context, visitor);
  }

  @Override
  protected boolean accepts(Command2 exp) {
    if (!this.isSelectableTable(exp)) {
      return false;
    }

    RootNode query = (RootNode) exp;
    // A SelectFilter with exactly one table and a subquery in its from clause is skipped; every
    // other selectable command is accepted.
    if (query instanceof SelectFilter) {
      if (query.getFrom().isSubquery() && ((SelectFilter) query).getTables().size() == 1) {
        return false;
      }
    }

    return true;
  }


}
