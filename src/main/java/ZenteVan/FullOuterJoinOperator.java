/*
 * Query rule of type FullOuterJoin that accepts only commands passing isSelectableTable and hands
 * each one to a new FullJoinRewriter with this rule's errors and context.
 */
package ZenteVan;

import java.util.List;

public final class FullOuterJoinOperator extends QueryRuleBase {

  public FullOuterJoinOperator(final CatalogProvider cc, final List<Exception> problems) {
    super(RuleType.FullOuterJoin, cc, problems);
  }

  @Override
  public void handle(final Command2 command, final CriteriaVisitor visitor) {
    new FullJoinRewriter(null, this.errors).rewrite(command, this.context,
        visitor);
  }

  @Override
  protected boolean accepts(final Command2 command) {
    return isSelectableTable(command);
  }
}
