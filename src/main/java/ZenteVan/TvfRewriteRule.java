/*
 * Rebuilds a connection handle from its catalog, schema, name and alias, and keeps the parameters
 * only when the kind is TVF. isMatch and isApplicable return true for any input, so the rule
 * applies to every handle and kind.
 */
package ZenteVan;

final class TvfRewriteRule implements ExpressionRule {
    @Override
    public ConnectionHandle2 applyRule(ConnectionHandle2 ch, ExpressionKind kind) {
        // Reference comparison with TVF on the left sends a null kind to the else branch, which
        // drops the parameters.
        if (ExpressionKind.TVF == kind) {
            return ConnectionHandle2.newBuilder(ch.getCatalog(), ch.getSchema(), ch.getName()).with(ch.getParameters()).with(ch.getAlias()).build();
        }
        else {
            return ConnectionHandle2.newBuilder(ch.getCatalog(), ch.getSchema(), ch.getName()).with(ch.getAlias()).build();
        }
    }

    @Override
    public boolean isMatch(ConnectionHandle2 connectionHandle2, ExpressionKind rewriteKind) {
        return true;
    }

    @Override
    public boolean isApplicable(ConnectionHandle2 connectionHandle2, ExpressionKind rewriteKind) {
        return true;
    }
}
