package ZenteVan;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names of the java.sql.Types codes (and the driver's own UUID code, 66647).
 */
public class SqlTypes {
  private static final int UUID = 66647;

  public static String getTypeName(int sqlType) {
    if (sqlType == UUID) {
      return "UUID";
    }
    try {
      return JDBCType.valueOf(sqlType).getName();
    } catch (IllegalArgumentException e) {
      return JDBCType.OTHER.getName();
    }
  }

  /** Whether values of the JDBC type are numbers. */
  public static boolean isNumeric(int type) {
    switch (type) {
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.NUMERIC:
    case Types.DECIMAL:
      return true;
    default:
      return false;
    }
  }

  /** The Java class of the values of a JDBC type. */
  public static String getClassName(int type) {
    switch (type) {
    case Types.BIT:
    case Types.BOOLEAN:
      return Boolean.class.getName();
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
      return Integer.class.getName();
    case Types.BIGINT:
      return Long.class.getName();
    case Types.REAL:
      return Float.class.getName();
    case Types.FLOAT:
    case Types.DOUBLE:
      return Double.class.getName();
    case Types.NUMERIC:
    case Types.DECIMAL:
      return java.math.BigDecimal.class.getName();
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
      return byte[].class.getName();
    case Types.DATE:
      return java.sql.Date.class.getName();
    case Types.TIME:
      return java.sql.Time.class.getName();
    case Types.TIMESTAMP:
      return java.sql.Timestamp.class.getName();
    case Types.ARRAY:
      return java.sql.Array.class.getName();
    case UUID:
      return java.util.UUID.class.getName();
    default:
      return String.class.getName();
    }
  }
}
