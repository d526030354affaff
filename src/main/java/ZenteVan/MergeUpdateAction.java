package ZenteVan;

public class MergeUpdateAction extends BaseStatement {
    private ExpressionList<BaseExpression> items;

    public MergeUpdateAction(ExpressionList<BaseExpression> items) {
        super(StatementType.MERGE_UPDATE);
        this.items = items;
    }

    public ExpressionList<BaseExpression> getItems() {
        return items;
    }
}
