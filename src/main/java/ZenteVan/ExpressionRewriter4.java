package ZenteVan;

import java.util.List;

/// Query visitor that rewrites select statements after criteria processing.
final class ExpressionRewriter4 extends QueryVisitor
{
    /**
     * One shared literal 1 serves as the limit for every rewritten select.
     */
    private static final Literal ONE = new Literal(LiteralValue.ofNumber("1"));

    public ExpressionRewriter4(QueryVisitor parent, List<Exception> list)
    {
        super(parent, list);
    }

    @Override
    public void visit(Command2 query, CatalogProvider meta, CriteriaVisitor scope) throws Exception
    {
        // Both sides are visited on their own, and no criteria are processed at this level.
        if (query instanceof SchemaRefNode)
        {
            visit(((SchemaRefNode)query).getLeft(), meta, scope);
            visit(((SchemaRefNode)query).getRight(), meta, scope);
            return;
        }

        new CriteriaVisitor(this, errors, meta, scope).process(query);

        // Any query that is not a SchemaRefNode is treated as a SelectStatement.
        SelectStatement select = (SelectStatement)query;
        // Selects without FROM keep only the criteria processing.
        if (select.getFrom() == null)
            return;

        // A distinct select of a single parameter column is replaced by a plain select limited by ONE.
        if (select.isDistinct() && (select.getColumns().size() == 1) && (select.getColumns().get(0) instanceof ParameterExpression))
        {
            select.setDistinct(false);
            select.setLimit(ONE);
        }
    }
}
