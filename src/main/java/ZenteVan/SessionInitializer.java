/*
 * Session initializer that creates a scope handler during initialize if none is set yet. On start
 * it applies the settings through that handler, so start depends on a handler being present.
 */
package ZenteVan;

public class SessionInitializer extends BaseInitializer  {

    /**
     * Creates a new initializer instance.
     */
    public SessionInitializer() throws SqlException {
        super();
    }


    @Override
    public void initialize(ExecutionContext4 scope) throws SqlException {
        if(handler == null){
            handler = new ScopeHandler(scope);
        }
        super.initialize(scope);
    }

    @Override
    public void start() throws SqlException {
        handler.apply(settings);
    }
}
