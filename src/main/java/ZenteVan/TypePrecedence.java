package ZenteVan;

import java.sql.Types;

/**
 * The precedence of JDBC types when the arguments of an expression (GREATEST, ...) have
 * different types: the result has the type of highest precedence.
 */
final class TypePrecedence {
    private TypePrecedence() {
    }

    /** Highest first. */
    private static final int[] ORDER = {
        Types.TIMESTAMP_WITH_TIMEZONE, Types.TIMESTAMP, Types.DATE, Types.TIME_WITH_TIMEZONE, Types.TIME,
        Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC,
        Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BOOLEAN, Types.BIT,
        Types.LONGNVARCHAR, Types.LONGVARCHAR, Types.NVARCHAR, Types.NCHAR, Types.VARCHAR, Types.CHAR,
        Types.LONGVARBINARY, Types.VARBINARY, Types.BINARY
    };

    /** The rank of a type: higher for higher precedence, 0 for a type not in the order. */
    static int rank(int sqlType) {
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i] == sqlType) {
                return ORDER.length - i;
            }
        }
        return 0;
    }

    /** True when type a has lower precedence than type b. */
    static boolean ranksBelow(int a, int b) {
        return rank(a) < rank(b);
    }
}
