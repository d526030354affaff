package ZenteVan;

import java.sql.Types;

/**
 * The sizes of the JDBC types on a connection: the column size, precision and scale a value of
 * a type takes when an expression does not give them (the character types take the
 * DefaultColumnSize setting), and the largest precision and scale of a type.
 */
public class TypeLimits {
    private final TableMetadataSource config;

    public TypeLimits(TableMetadataSource config) {
        this.config = config;
    }

    /** The largest precision of the type (its column size for a type that is not a number). */
    public int getMaxPrecision(int sqlType) {
        return defaultsFor(config, sqlType, null, null, null, false)[1];
    }

    /** The largest scale of the type: 38 for NUMERIC/DECIMAL, 7 for TIME/TIMESTAMP, else 0. */
    public int getMaxScale(int sqlType) {
        switch (sqlType) {
        case Types.NUMERIC:
        case Types.DECIMAL:
            return 38;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return 7;
        default:
            return 0;
        }
    }

    /** The result type of that JDBC type; the size, precision or scale not given takes its default. */
    public ResultType createResultType(int sqlType, Integer columnSize, Integer precision, Integer scale) {
        int[] sizes = defaultsFor(config, sqlType, columnSize, precision, scale, false);
        return new ResultType(sqlType, sizes[0], sizes[1], sizes[2]);
    }

    /**
     * The column size, precision and scale of a value of the type: those given, else the type's
     * defaults. longText takes the size of a long character column (DefaultLongVarcharColumnSize,
     * as LONGVARCHAR does) for a character type.
     */
    public static int[] defaultsFor(TableMetadataSource config, int sqlType, Integer columnSize, Integer precision,
            Integer scale, boolean longText) {
        int size;
        int digits = 0;
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            size = 1;
            break;
        case Types.TINYINT:
            size = 3;
            break;
        case Types.SMALLINT:
            size = 5;
            break;
        case Types.INTEGER:
            size = 10;
            break;
        case Types.BIGINT:
            size = 19;
            break;
        case Types.REAL:
        case Types.FLOAT:
            size = 7;
            break;
        case Types.DOUBLE:
            size = 15;
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            size = 38;
            digits = 9;
            break;
        case Types.DATE:
            size = 10;
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            size = 16;
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            size = 27;
            digits = 7;
            break;
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            size = setting(config, "DefaultLongVarcharColumnSize", setting(config, "DefaultColumnSize",
                    DefaultEvalContext.DEFAULT_COLUMN_SIZE));
            break;
        default:
            size = setting(config, "DefaultColumnSize", DefaultEvalContext.DEFAULT_COLUMN_SIZE);
            if (longText) {
                size = setting(config, "DefaultLongVarcharColumnSize", size);
            }
            break;
        }
        int s = scale != null ? scale.intValue() : digits;
        int p = precision != null ? precision.intValue() : size;
        return new int[] { columnSize != null ? columnSize.intValue() : size, p, s };
    }

    /** A positive integer connection setting, or the default. */
    private static int setting(TableMetadataSource config, String name, int defaultValue) {
        String value = config instanceof ConnectionSettings2 ? ((ConnectionSettings2) config).getProperty(name) : null;
        int n = StringUtil.toInt(value, defaultValue);
        return n > 0 ? n : defaultValue;
    }
}
