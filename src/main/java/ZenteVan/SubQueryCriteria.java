/*
 * A CriteriaWithSubQuery rule that accepts selectable tables and handles one by rewriting it with
 * an InPredicateRewriter built with null and the rule's error list.
 */
package ZenteVan;

import java.util.List;

final class SubQueryCriteria extends QueryRuleBase
{

    public SubQueryCriteria(CatalogProvider context, List<Exception> errors)
    {
        super( RuleType.CriteriaWithSubQuery, context, errors );
    }

    @Override
    public void handle(Command2 to1, CriteriaVisitor visitor)
    {
        RootNode qe = (RootNode) to1;

        new InPredicateRewriter( null, errors ).rewrite( qe, context, visitor );
    }

    @Override
    protected boolean accepts(Command2 to)
    {
        return isSelectableTable( to );
    }
}
