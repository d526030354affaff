/*
 * Wraps the connection given to push in a SchemaConnection marked as wrapped and passes it to the
 * stored visitor; when no visitor was given, push does nothing.
 */
package ZenteVan;

public class RequestFilter implements PushCallback {

    public RequestFilter(ElementVisitor filterTab) {
        this.filterTab = filterTab;
    }

    @Override
    public void push(ExecutionContext5 context, final LogTarget conn) throws SqlException {

        if (this.filterTab != null) {

            SchemaConnection proxyConn = new SchemaConnection(conn);
            proxyConn.setWrapped(true);
            this.filterTab.visit(proxyConn);
        }
    }

    private ElementVisitor filterTab = null;

}
