package ZenteVan;

/**
 * What a function sees of the query that calls it: the connection's settings and the type
 * its result is converted to.
 */
public interface EvalContext {
    /** The settings of the connection the query runs on. */
    DateContext getSettings();

    /** A setting by name (case-insensitive); defaultcolumnsize is an Integer. */
    Object getSetting(String name);

    /** True when the query engine compares text case-sensitively (QueryEngineMode=CaseSensitive). */
    boolean isCaseSensitive();

    ResultType getResultType();

    void setResultType(ResultType type);
}
