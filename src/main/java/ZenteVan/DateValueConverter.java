package ZenteVan;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Base64;

/**
 * Converts the values SQL functions take and give: to text, numbers, booleans and date-time
 * values (the static methods), and, for a connection, date-time values to the text of its
 * date literals (an instance, with the connection's pattern).
 */
public class DateValueConverter {
    /** The pattern of date literals when the connection sets none. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final String pattern;

    public DateValueConverter() {
        this(null);
    }

    public DateValueConverter(String pattern) {
        this.pattern = StringUtil.isNullOrEmpty(pattern) ? DEFAULT_PATTERN : pattern;
    }

    /** The text of a date-time value as a date literal of the connection. */
    public String convert(DateTimeValue value) {
        return value == null ? null : value.format(pattern);
    }

    // ------------------------------------------------------------ text

    /** The value as text, or the default when it is null. */
    public static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof java.util.Date) {
            return new DateTimeValue((java.util.Date) value).toString();
        }
        return value.toString();
    }

    // ------------------------------------------------------------ numbers

    public static int asInt(Object value, int defaultValue) throws SqlException {
        BigDecimal n = asNumber(value, "integer");
        return n == null ? defaultValue : n.intValue();
    }

    public static int toInt(Object value, int defaultValue) throws SqlException {
        return asInt(value, defaultValue);
    }

    public static long asLong(Object value, long defaultValue) throws SqlException {
        BigDecimal n = asNumber(value, "long");
        return n == null ? defaultValue : n.longValue();
    }

    public static double asDouble(Object value, double defaultValue) throws SqlException {
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        BigDecimal n = asNumber(value, "double");
        return n == null ? defaultValue : n.doubleValue();
    }

    public static double toDouble(Object value, double defaultValue) throws SqlException {
        return asDouble(value, defaultValue);
    }

    /** The number in the value, or null when it is null or empty text. */
    private static BigDecimal asNumber(Object value, String typeName) throws SqlException {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw notValid(value, typeName);
            }
            return BigDecimal.valueOf(d);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw notValid(value, typeName);
        }
    }

    public static boolean asBoolean(Object value, boolean defaultValue) throws SqlException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        throw notValid(value, "boolean");
    }

    // ------------------------------------------------------------ date-time values

    /** The value as a date-time value (a copy when it is one), or the default when it is null. */
    public static DateTimeValue toDateTime(Object value, DateTimeValue defaultValue) throws SqlException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof DateTimeValue) {
            DateTimeValue source = (DateTimeValue) value;
            DateTimeValue copy = source.toTimestamp();
            copy.setKind(source.getKind());
            return copy;
        }
        if (value instanceof java.util.Date) {
            return new DateTimeValue((java.util.Date) value);
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        try {
            return DateTimeValue.parse(text);
        } catch (IllegalArgumentException e) {
            throw ErrorMessages2.formatWithType("DataException", "The value is not a valid datetime. Provided [{0}].", text);
        }
    }

    public static DateTimeValue convert(Object value, DateTimeValue defaultValue) throws SqlException {
        return toDateTime(value, defaultValue);
    }

    // ------------------------------------------------------------ by JDBC type

    /**
     * The value as the Java value of a JDBC type (numbers with the given scale, date-time text
     * read with the format when there is one); other types leave it as it is.
     */
    public static Object convert(Object value, int sqlType, int scale, String format) throws SqlException {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
            return asString(value, null);
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return asNumber(value, "integer") == null ? null : asInt(value, 0);
        case Types.BIGINT:
            return asNumber(value, "long") == null ? null : asLong(value, 0L);
        case Types.REAL:
            return asNumber(value, "float") == null ? null : (float) asDouble(value, 0.0);
        case Types.FLOAT:
        case Types.DOUBLE:
            return asNumber(value, "double") == null ? null : asDouble(value, 0.0);
        case Types.DECIMAL:
        case Types.NUMERIC: {
            BigDecimal n = asNumber(value, "decimal");
            return n == null || scale <= 0 || n.scale() == scale ? n : n.setScale(scale, RoundingMode.HALF_UP);
        }
        case Types.BIT:
        case Types.BOOLEAN:
            return asBoolean(value, false);
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: {
            DateTimeValue dt;
            if (value instanceof String && !StringUtil.isNullOrEmpty(format)) {
                try {
                    dt = DateTimeValue.parse((String) value, format);
                } catch (RuntimeException e) {
                    throw ErrorMessages2.formatWithType("DataException", "The value is not a valid datetime. Provided [{0}].", value);
                }
            } else {
                dt = toDateTime(value, null);
            }
            if (dt == null) {
                return null;
            }
            dt.setKind(sqlType == Types.DATE ? DateTimeValue.DATE : sqlType == Types.TIME ? DateTimeValue.TIME : DateTimeValue.TIMESTAMP);
            return dt.toValue();
        }
        default:
            return value;
        }
    }

    private static SqlException notValid(Object value, String typeName) {
        return ErrorMessages2.formatWithType("DataException", "The value [{0}] is not a valid {1}.", asString(value, ""), typeName);
    }
}
