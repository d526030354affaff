package ZenteVan;

/**
 * The evaluation context of the functions of one expression, on a connection's settings.
 */
public class DefaultEvalContext implements EvalContext {
    /** The string length used when DefaultColumnSize is not set. */
    static final int DEFAULT_COLUMN_SIZE = 2000;

    private final DateContext settings;
    private ResultType resultType;

    public DefaultEvalContext(DateContext settings) {
        this.settings = settings;
    }

    @Override
    public DateContext getSettings() {
        return settings;
    }

    @Override
    public Object getSetting(String name) {
        String value = settings == null ? null : settings.getProperty(name);
        if ("defaultcolumnsize".equalsIgnoreCase(name)) {
            int size = StringUtil.toInt(value, DEFAULT_COLUMN_SIZE);
            return size > 0 ? size : DEFAULT_COLUMN_SIZE;
        }
        return value;
    }

    @Override
    public boolean isCaseSensitive() {
        return TextSearch.isCaseSensitive(settings);
    }

    @Override
    public ResultType getResultType() {
        return resultType;
    }

    @Override
    public void setResultType(ResultType type) {
        this.resultType = type;
    }
}
