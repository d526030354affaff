/*
 * Holds the expression list of a merge update action and returns that same list from getItems.
 */
package ZenteVan;

public class MergeUpdateAction {
    private ExpressionList<BaseExpression> items;

    public MergeUpdateAction(ExpressionList<BaseExpression> items) {
        this.items = items;
    }

    public ExpressionList<BaseExpression> getItems() {
        return items;
    }
}
