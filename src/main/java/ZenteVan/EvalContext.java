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

    /** The connection the query runs on, when its settings are one (else null). */
    default TableMetadataSource getConnection() {
        DateContext settings = getSettings();
        return settings instanceof TableMetadataSource ? (TableMetadataSource) settings : null;
    }

    /** Compares values as the query's conditions do (case as isCaseSensitive says). */
    default ValueComparer getComparer() {
        return new ValueComparer(this);
    }
}
