package ZenteVan;

/**
 * The type an expression or function evaluates to: its JDBC type (-99 when it is taken from
 * the arguments), column size, precision and scale.
 */
public class ResultType {
    public final int sqlType;
    public final int columnSize;
    public final int precision;
    public final int scale;

    public ResultType(int sqlType, int columnSize, int precision, int scale) {
        this.sqlType = sqlType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
    }
}
