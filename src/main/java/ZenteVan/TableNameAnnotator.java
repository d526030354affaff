package ZenteVan;

import java.util.List;

/**
 * Rule to add the table name to a ()/.* criteria
 *
 */
final class TableNameAnnotator extends QueryRuleBase
{
    /**
     * Constructor
     */
    public TableNameAnnotator(CatalogProvider context, List<Exception> errors)
    {
        super(RuleType.AnnotateTableName, context, errors);
    }

    @Override
    public void handle(Command2 command, CriteriaVisitor queryResult) {
        new TableNameResolver (null, this.errors).rewrite(command, this.context, queryResult);
    }

    /**
     * Is the command accepted by this rule ?
     *
     * @param command Command to check
     * @return
     */
    @Override
    protected boolean accepts(Command2 command) {
        // Applies only to selectable-table or nestable commands. handle builds a new resolver each
        // time, sharing this rule's error list.
        return isSelectableTable(command) || isNestable(command);
    }
}
