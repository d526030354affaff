package ZenteVan;

import java.util.List;

/**
 * Rewrites a <code>Count(Distinct)</code> function reference
 */
final class CountDistinctFunction extends QueryRuleBase {
  /**
   * Creates a new instance of this rule
   *
   * @param criteria a reference to the execution parameters
   * @param exceptions post-execution problems
   */
  public CountDistinctFunction(CatalogProvider criteria, List<Exception> exceptions) {
    // Registers this rule as the Count_Distinct rule type, sharing the given parameters and
    // exception list with the base rule.
    super(RuleType.Count_Distinct, criteria, exceptions);
  }

  /** Evaluates this criteria */
  @Override
  public void handle(Command2 query, CriteriaVisitor visitor) {
    (new CountDistinctRewriter(null, errors)).rewrite((RootNode) query, this.context, visitor);
  }

  /* Determines if the command object can have a Count(Distinct) function */
  @Override
  protected boolean accepts(Command2 query) {
    // Only selectable tables qualify. handle casts the query to RootNode, so every query accepted
    // here must be a RootNode.
    return isSelectableTable(query);
  }
}
