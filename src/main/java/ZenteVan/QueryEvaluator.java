package ZenteVan;

/**
 * Every method, isReady included, can throw a checked Exception.
 */
public interface QueryEvaluator {
    Object evaluate(ConnectionContext2 context, RowCursor cursor) throws Exception;
    
    ResultType compile(ConnectionContext2 context) throws Exception;
    
    FunctionDef resolve(ConnectionContext2 context) throws Exception;
    
    boolean isReady() throws Exception;
}
