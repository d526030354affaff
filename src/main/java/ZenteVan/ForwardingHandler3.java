package ZenteVan;

/**
 * Runs an ExpressionScopeRewriter for the given query over each visited select statement.
 */
final class ForwardingHandler3 extends mtc
{
    private ColumnCatalog query;

    public ForwardingHandler3(mtc parent, ColumnCatalog query)
    {
        super(parent);
        this.query = query;
    }

    @Override
    protected void a(SelectStatement queryBlock) throws Exception
    {
        // A new rewriter per statement, so no rewriter state carries over between select
        // statements.
        ExpressionScopeRewriter rewriter = new ExpressionScopeRewriter(this.query);
        rewriter.a(new SqlQuery(queryBlock));
    }

}
