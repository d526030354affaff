/*
 * Query visitor that gives a select with no source a placeholder FROM table and clears its ORDER
 * BY and GROUP BY lists. It walks into both sides of schema reference nodes recursively and
 * ignores commands that are not RootNode.
 */
package ZenteVan;

import java.util.List;

final class EmptyListNormalizer extends QueryVisitor {

    public EmptyListNormalizer(QueryVisitor next, List<Exception> errors) {
        super(next, errors);
    }

    @Override
    public void visit(Command2 command, CatalogProvider context, CriteriaVisitor visitContext) throws Exception {

        // Only RootNode commands are handled; anything else returns unchanged.
        if (!(command instanceof RootNode))
            return;

        if (command instanceof SchemaRefNode) {
            visit(((SchemaRefNode)command).getLeft(), context, visitContext);
            visit(((SchemaRefNode)command).getRight(), context, visitContext);
            return;
        }


        // Criteria are processed before the FROM check, so they are visited even when the select
        // already has a source. Any RootNode that reaches the cast must be a SelectFilter.
        new CriteriaVisitor(this, errors, context, visitContext).process(command);
        SelectFilter select = (SelectFilter)command;

        if (select.getFrom() != null)
            return;

        // Non-empty lists are replaced with empty ones; null or already empty lists are left as
        // they are.
        if (select.getOrderBy() != null && select.getOrderBy().size() > 0)
            select.setOrderBy(new ExpressionList<OrderByItem>());

        if (select.getGroupBy() != null && select.getGroupBy().size() > 0)
            select.setGroupBy(new ExpressionList<Expression2>());

        // queries without a source get a placeholder table
        select.setFrom(ConnectionHandle2.parse("#DUMMY").build());
	}
}
