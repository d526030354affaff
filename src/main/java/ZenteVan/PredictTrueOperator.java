/*
 * Rule of type PredictTrue: commands that pass isSelectableTable are rewritten by a fresh
 * PredictRewriter given this rule's errors and context.
 */
package ZenteVan;

import java.util.List;

final class PredictTrueOperator extends QueryRuleBase {

  public PredictTrueOperator(final CatalogProvider cc, final List<Exception> problems) {
    super(RuleType.PredictTrue, cc, problems);
  }

  @Override
  public void handle(final Command2 command, final CriteriaVisitor visitor) {
    new PredictRewriter(null, this.errors)
        .rewrite(command, this.context, visitor);
  }

  @Override
  protected boolean accepts(final Command2 command) {
    return isSelectableTable(command);
  }

}
