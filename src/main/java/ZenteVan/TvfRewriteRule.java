package ZenteVan;

final class TvfRewriteRule implements ExpressionRule {
    @Override
    public ConnectionHandle2 applyRule(ConnectionHandle2 ch, RewriteKind kind) {
        if (RewriteKind.TVF == kind) {
            return ConnectionHandle2.newBuilder(ch.getCatalog(), ch.getSchema(), ch.getName()).with(ch.getParameters()).with(ch.getAlias()).build();
        }
        else {
            return ConnectionHandle2.newBuilder(ch.getCatalog(), ch.getSchema(), ch.getName()).with(ch.getAlias()).build();
        }
    }

    @Override
    public boolean isMatch(ConnectionHandle2 connectionHandle2, RewriteKind rewriteKind) {
        return true;
    }

    @Override
    public boolean isApplicable(ConnectionHandle2 connectionHandle2, RewriteKind rewriteKind) {
        return true;
    }
}
