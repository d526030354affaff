package ZenteVan;

import java.sql.Types;

/**
 * The kind of a SQL literal's value, as the query text wrote it, and the JDBC type a literal
 * of that kind has in the query model (LiteralValue).
 */
public enum ValueKind {
    UNKNOWN(Types.OTHER),
    NULL(Types.NULL),
    STRING(Types.VARCHAR),
    NUMBER(Types.NUMERIC),
    BOOLEAN(Types.BOOLEAN),
    DATETIME(Types.TIMESTAMP);

    private final int sqlType;

    ValueKind(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }

    /** The kind of a literal of that JDBC type. */
    public static ValueKind of(int sqlType) {
        switch (sqlType) {
        case Types.NULL:
            return NULL;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
            return STRING;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.NUMERIC:
            return NUMBER;
        case Types.BIT:
        case Types.BOOLEAN:
            return BOOLEAN;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIME_WITH_TIMEZONE:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return DATETIME;
        default:
            return UNKNOWN;
        }
    }
}
