package ZenteVan;

public class RequestFilter implements ConnectionFilter {

    public RequestFilter(ElementVisitor filterTab) {
        this.filterTab = filterTab;
    }

    @Override
    public void apply(EvaluationContext context, final ConnectionHandle conn) throws SqlException {

        if (this.filterTab != null) {

            SchemaConnection proxyConn = new SchemaConnection(conn);
            proxyConn.setWrapped(true);
            this.filterTab.visit(proxyConn);
        }
    }

    private ElementVisitor filterTab = null;

}
