/*
 * Query rule that, for a selectable-table command whose GROUP BY has exactly one item, hands the
 * command to a GroupByNormalizer rewrite with this rule's context.
 */
package ZenteVan;

import java.util.List;

public final class EmptyGroupByVisitor extends QueryRuleBase {
    public EmptyGroupByVisitor(CatalogProvider catalog, List<Exception> metadata) {
        super(RuleType.EmptyGroupBy, catalog, metadata);
    }

    @Override
    public void handle(Command2 command, CriteriaVisitor parameters) {
        (new GroupByNormalizer(null, errors))
                .rewrite(command, this.context, parameters);
    }

    @Override
    protected boolean accepts(Command2 command) {
        // The RootNode casts run only after isSelectableTable passes, thanks to short-circuit
        // evaluation.
        return (isSelectableTable(command)) &&
                (((RootNode)command).getGroupBy() != null) &&
                (((RootNode)command).getGroupBy().size() == 1);
    }
}
