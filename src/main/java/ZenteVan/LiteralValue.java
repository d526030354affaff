package ZenteVan;

import java.sql.Types;

/** A constant value of the query model: its SQL type (java.sql.Types), type name and text. */
public class LiteralValue implements Cloneable {
  /** The text of a value that has not been given. */
  public static final String NO_VALUE = null;

  private final int sqlType;
  private final String typeName;
  private final String text;

  public LiteralValue(int sqlType, String typeName, String text) {
    this.sqlType = sqlType;
    this.typeName = typeName;
    this.text = text;
  }

  public LiteralValue(int sqlType, String text) {
    this(sqlType, null, text);
  }

  /** A value of that kind (its JDBC type the kind's) written as text. */
  public LiteralValue(ValueKind kind, String text) {
    this(kind.getSqlType(), SqlTypes.getTypeName(kind.getSqlType()), text);
  }

  /** The type of a value that is not known (a column's before its metadata is read). */
  public static LiteralValue defaultType() {
    return empty();
  }

  public static LiteralValue getDefault() {
    return defaultType();
  }

  public static LiteralValue nullValue() {
    return new LiteralValue(Types.NULL, "NULL", null);
  }

  /** No value at all (a node that has none, such as a subquery). */
  public static LiteralValue empty() {
    return new LiteralValue(Types.OTHER, null, null);
  }

  public static LiteralValue ofString(String s) {
    return new LiteralValue(Types.VARCHAR, "VARCHAR", s);
  }

  public static LiteralValue ofNumber(String s) {
    boolean decimal = s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0;
    return new LiteralValue(decimal ? Types.DOUBLE : Types.BIGINT, decimal ? "DOUBLE" : "BIGINT", s);
  }

  public static LiteralValue ofBoolean(boolean b) {
    return new LiteralValue(Types.BOOLEAN, "BOOLEAN", b ? "true" : "false");
  }

  public int getSqlType() {
    return sqlType;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getText() {
    return text;
  }

  public String asString() {
    return text;
  }

  /** The text, or the default when there is none. */
  public String asString(String defaultValue) {
    return text != null ? text : defaultValue;
  }

  public String getString(String defaultValue) {
    return asString(defaultValue);
  }

  /** The kind of the value (STRING, NUMBER, NULL...). */
  public ValueKind getType() {
    return ValueKind.of(sqlType);
  }

  public ValueKind getValueType() {
    return getType();
  }

  /** The value as a boolean: true, false, or a number (non-zero is true); else the default. */
  public boolean toBoolean(boolean defaultValue) {
    if (text == null) return defaultValue;
    String t = text.trim();
    if (t.equalsIgnoreCase("true")) return true;
    if (t.equalsIgnoreCase("false")) return false;
    try {
      return new java.math.BigDecimal(t).signum() != 0;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** A date-time value written with the pattern (see DateTimeValue.format). */
  public String format(String pattern) {
    return text == null ? null : DateTimeValue.parse(text).format(pattern);
  }

  /**
   * The value as a Java value of its kind: null, the text, a BigDecimal, a Boolean or a
   * DateTimeValue.
   */
  public Object getObject() {
    if (isNull() || text == null) return null;
    switch (getType()) {
      case NUMBER:
        return new java.math.BigDecimal(text.trim());
      case BOOLEAN:
        return Boolean.valueOf(toBoolean(false));
      case DATETIME:
        return DateTimeValue.parse(text);
      default:
        return text;
    }
  }

  public boolean isNull() {
    return sqlType == Types.NULL;
  }

  public boolean isEmpty() {
    return sqlType == Types.OTHER && text == null;
  }

  public boolean isString() {
    return sqlType == Types.VARCHAR || sqlType == Types.CHAR || sqlType == Types.NVARCHAR;
  }

  public boolean isNumber() {
    switch (sqlType) {
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DECIMAL:
      case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  /** The value as a SQL literal. */
  public String toSql() {
    if (isNull()) return "NULL";
    if (text == null) return "";
    if (isString()) return "'" + text.replace("'", "''") + "'";
    return text;
  }

  @Override
  public Object clone() {
    return new LiteralValue(sqlType, typeName, text);
  }

  @Override
  public String toString() {
    return toSql();
  }

  /** The value as a number, or the default when it is not one. */
  public double asDouble(double defaultValue) {
    if (text == null) return defaultValue;
    try {
      return Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** The value as an integer (a fraction is cut off), or the default when it is not a number. */
  public int asInt(int defaultValue) {
    if (text == null) return defaultValue;
    try {
      return new java.math.BigDecimal(text.trim()).intValue();
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** The value as a date-time, or the default when it has no text. */
  public DateTimeValue asDateTime(DateTimeValue defaultValue) {
    return text == null ? defaultValue : DateTimeValue.parse(text);
  }
}
