package cdata.jdbc.googlebigquery;

import ZenteVan.AbstractConnection;
import ZenteVan.ArraySource;
import ZenteVan.BigQueryExceptions;
import ZenteVan.CharArrayClob;
import ZenteVan.ColumnInfo;
import ZenteVan.DateTimeValue;
import ZenteVan.MessageUtil;
import ZenteVan.RowSource;
import ZenteVan.TimeValue;
import ZenteVan.TypeConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.sql.rowset.serial.SerialBlob;

/**
 * The rows of a query as a read-only java.sql.ResultSet: read from the query's row source as the
 * application moves forward (kept in memory when the result set scrolls), or rows the driver holds
 * in memory (metadata lists).
 */
public class GoogleBigQueryResultSet implements ResultSet {
   private static final int UUID_TYPE = 66647;

   private final RowSource source;
   private final ColumnInfo[] columns;
   private final AbstractConnection connection;
   private List<Object[]> rows;
   private Statement statement;
   private int type = TYPE_FORWARD_ONLY;
   private int maxRows;
   private int fetchSize;
   private int fetchDirection = FETCH_FORWARD;
   private boolean sourceDone;
   private int row;
   private boolean afterLast;
   private Object[] current;
   private boolean wasNull;
   private boolean closed;
   private Map<String, Integer> labels;

   /** The rows of a query, read from its row source. */
   public GoogleBigQueryResultSet(RowSource source, AbstractConnection connection) throws SQLException {
      this.source = source;
      this.connection = connection;
      try {
         ColumnInfo[] definitions = source.getColumnDefinitions();
         this.columns = definitions != null ? definitions : new ColumnInfo[0];
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   /** Rows held in memory; such a result set scrolls. */
   public GoogleBigQueryResultSet(ColumnInfo[] columns, List<Object[]> rows, AbstractConnection connection) {
      this.source = null;
      this.columns = columns;
      this.connection = connection;
      this.rows = rows;
      this.sourceDone = true;
      this.type = TYPE_SCROLL_INSENSITIVE;
   }

   /** Ties the result set to the statement that made it: its cursor type and MaxRows. */
   public void bind(Statement statement, int resultSetType, int maxRows) {
      this.statement = statement;
      this.maxRows = maxRows;
      if (resultSetType == TYPE_SCROLL_INSENSITIVE) {
         this.type = TYPE_SCROLL_INSENSITIVE;
         if (this.rows == null) {
            this.rows = new ArrayList<Object[]>();
         }
      }
   }

   /** The columns of the rows. */
   public ColumnInfo[] getColumns() {
      return columns;
   }

   // ---------------------------------------------------------------- moving

   /** Reads the next row of the source, or null at its end (or at MaxRows). */
   private Object[] readRow() throws SQLException {
      if (sourceDone) {
         return null;
      }
      int read = rows != null ? rows.size() : row;
      if (maxRows > 0 && read >= maxRows) {
         sourceDone = true;
         return null;
      }
      try {
         if (!source.moveNext()) {
            sourceDone = true;
            return null;
         }
         Object[] values = new Object[columns.length];
         for (int i = 0; i < values.length; i++) {
            values[i] = source.getObject(i);
         }
         if (rows != null) {
            rows.add(values);
         }
         return values;
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   /** Makes rows hold at least n rows if the source has them. */
   private boolean fetchTo(int n) throws SQLException {
      while (rows.size() < n) {
         if (readRow() == null) {
            return false;
         }
      }
      return true;
   }

   private int rowLimit(int count) {
      return maxRows > 0 ? Math.min(count, maxRows) : count;
   }

   @Override
   public boolean next() throws SQLException {
      checkOpen();
      if (rows == null) {
         current = afterLast ? null : readRow();
         if (current == null) {
            afterLast = true;
            return false;
         }
         row++;
         return true;
      }
      return moveTo(row + 1);
   }

   /** Moves to row n (1-based) of a scrolling result set: 0 is before the first, past the end after the last. */
   private boolean moveTo(int n) throws SQLException {
      if (n < 1) {
         row = 0;
         current = null;
         afterLast = false;
         return false;
      }
      if (!fetchTo(n) || n > rowLimit(rows.size())) {
         row = rowLimit(rows.size()) + 1;
         current = null;
         afterLast = true;
         return false;
      }
      row = n;
      current = rows.get(n - 1);
      afterLast = false;
      return true;
   }

   private void checkScrollable() throws SQLException {
      checkOpen();
      if (rows == null) {
         throw BigQueryExceptions.createException("The result set is TYPE_FORWARD_ONLY.");
      }
   }

   private int rowCount() throws SQLException {
      fetchTo(Integer.MAX_VALUE);
      return rowLimit(rows.size());
   }

   @Override
   public boolean previous() throws SQLException {
      checkScrollable();
      return moveTo(afterLast ? rowCount() : row - 1);
   }

   @Override
   public boolean first() throws SQLException {
      checkScrollable();
      return moveTo(1);
   }

   @Override
   public boolean last() throws SQLException {
      checkScrollable();
      int count = rowCount();
      return count > 0 ? moveTo(count) : moveTo(1);
   }

   @Override
   public void beforeFirst() throws SQLException {
      checkScrollable();
      moveTo(0);
   }

   @Override
   public void afterLast() throws SQLException {
      checkScrollable();
      moveTo(rowCount() + 1);
   }

   @Override
   public boolean absolute(int n) throws SQLException {
      checkScrollable();
      if (n < 0) {
         int target = rowCount() + 1 + n;
         return target < 1 ? moveTo(0) : moveTo(target);
      }
      return moveTo(n);
   }

   @Override
   public boolean relative(int rows) throws SQLException {
      checkScrollable();
      int from = afterLast ? rowCount() + 1 : row;
      return moveTo(Math.max(0, from + rows));
   }

   @Override
   public boolean isBeforeFirst() throws SQLException {
      checkOpen();
      if (rows == null) {
         return row == 0 && !afterLast && !sourceDone;
      }
      return row == 0 && fetchTo(1) && rowLimit(rows.size()) > 0;
   }

   @Override
   public boolean isAfterLast() throws SQLException {
      checkOpen();
      return afterLast && row > 0;
   }

   @Override
   public boolean isFirst() throws SQLException {
      checkOpen();
      return row == 1 && current != null;
   }

   @Override
   public boolean isLast() throws SQLException {
      checkScrollable();
      return current != null && row == rowCount();
   }

   @Override
   public int getRow() throws SQLException {
      checkOpen();
      return current != null ? row : 0;
   }

   // ---------------------------------------------------------------- values

   private void checkOpen() throws SQLException {
      if (closed) {
         throw BigQueryExceptions.createException("The result set is closed.");
      }
   }

   private Object value(int columnIndex) throws SQLException {
      checkOpen();
      if (current == null) {
         throw BigQueryExceptions.createException("The result set has no current row.");
      }
      Object v = current[GoogleBigQueryResultSetMetaData.checkIndex(columnIndex, "columnIndex", columns.length) - 1];
      wasNull = v == null;
      return v;
   }

   private int sqlType(int columnIndex) {
      return columns[columnIndex - 1].getColumnSize();
   }

   @Override
   public boolean wasNull() throws SQLException {
      checkOpen();
      return wasNull;
   }

   @Override
   public int findColumn(String columnLabel) throws SQLException {
      checkOpen();
      if (labels == null) {
         Map<String, Integer> map = new HashMap<String, Integer>();
         for (int i = columns.length - 1; i >= 0; i--) {
            String name = columns[i].getColumnName();
            if (name != null) {
               map.put(name.toLowerCase(), i + 1);
            }
         }
         labels = map;
      }
      Integer index = columnLabel == null ? null : labels.get(columnLabel.toLowerCase());
      if (index == null) {
         throw BigQueryExceptions.createException("The column '" + columnLabel + "' is not in the result set.");
      }
      return index;
   }

   /** The value as the JDBC object of its column's type. */
   @Override
   public Object getObject(int columnIndex) throws SQLException {
      return toJdbcObject(value(columnIndex), sqlType(columnIndex), columns[columnIndex - 1].getColumnName());
   }

   /** Turns the driver's own value objects into the JDBC objects of the SQL type. */
   public static Object toJdbcObject(Object v, int sqlType, String columnName) throws SQLException {
      try {
         if (v instanceof DateTimeValue) {
            switch (sqlType) {
            case Types.DATE:
               return TypeConverter.toSqlDate(v);
            case Types.TIME:
               return TypeConverter.toTime(v);
            default:
               return TypeConverter.toTimestamp(v);
            }
         }
         if (v instanceof TimeValue) {
            return TypeConverter.toTime(v);
         }
         if (v instanceof ArraySource) {
            return TypeConverter.toArray((ArraySource) v, columnName);
         }
         if (sqlType == UUID_TYPE && v != null && !(v instanceof UUID)) {
            return TypeConverter.toUuid(v);
         }
         return v;
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   @Override
   public String getString(int columnIndex) throws SQLException {
      Object v = getObject(columnIndex);
      if (v == null) {
         return null;
      }
      if (v instanceof byte[]) {
         StringBuilder sb = new StringBuilder();
         for (byte b : (byte[]) v) {
            sb.append(String.format("%02X", b & 0xFF));
         }
         return sb.toString();
      }
      if (v instanceof BigDecimal) {
         return ((BigDecimal) v).toPlainString();
      }
      try {
         return TypeConverter.toStr(v);
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   @Override
   public boolean getBoolean(int columnIndex) throws SQLException {
      return toBoolean(value(columnIndex));
   }

   @Override
   public byte getByte(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0 : toNumber(v).byteValue();
   }

   @Override
   public short getShort(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0 : toNumber(v).shortValue();
   }

   @Override
   public int getInt(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0 : toNumber(v).intValue();
   }

   @Override
   public long getLong(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0L : toNumber(v).longValue();
   }

   @Override
   public float getFloat(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0f : toNumber(v).floatValue();
   }

   @Override
   public double getDouble(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? 0d : toNumber(v).doubleValue();
   }

   @Override
   public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
      return toBigDecimal(value(columnIndex));
   }

   @Override
   @Deprecated
   public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
      BigDecimal v = getBigDecimal(columnIndex);
      return v == null ? null : v.setScale(scale, RoundingMode.HALF_UP);
   }

   @Override
   public byte[] getBytes(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      return v == null ? null : TypeConverter.toBytes(v);
   }

   @Override
   public Date getDate(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      if (v instanceof String) {
         try {
            return Date.valueOf(((String) v).trim().length() > 10 ? ((String) v).trim().substring(0, 10) : ((String) v).trim());
         } catch (IllegalArgumentException e) {
            throw BigQueryExceptions.createException("The value '" + v + "' is not a date.");
         }
      }
      try {
         return TypeConverter.toSqlDate(v);
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   @Override
   public Time getTime(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      if (v instanceof String) {
         try {
            String s = ((String) v).trim();
            return Time.valueOf(s.length() > 8 && s.charAt(8) == '.' ? s.substring(0, 8) : s);
         } catch (IllegalArgumentException e) {
            throw BigQueryExceptions.createException("The value '" + v + "' is not a time.");
         }
      }
      try {
         return TypeConverter.toTime(v);
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   @Override
   public Timestamp getTimestamp(int columnIndex) throws SQLException {
      Object v = value(columnIndex);
      if (v instanceof String) {
         try {
            return Timestamp.valueOf(((String) v).trim().replace('T', ' '));
         } catch (IllegalArgumentException e) {
            throw BigQueryExceptions.createException("The value '" + v + "' is not a timestamp.");
         }
      }
      try {
         return TypeConverter.toTimestamp(v);
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   /** The same wall-clock time read in the calendar's time zone instead of the default one. */
   private static long inZone(long millis, Calendar cal) {
      if (cal == null) {
         return millis;
      }
      return millis + TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
   }

   @Override
   public Date getDate(int columnIndex, Calendar cal) throws SQLException {
      Date d = getDate(columnIndex);
      return d == null ? null : new Date(inZone(d.getTime(), cal));
   }

   @Override
   public Time getTime(int columnIndex, Calendar cal) throws SQLException {
      Time t = getTime(columnIndex);
      return t == null ? null : new Time(inZone(t.getTime(), cal));
   }

   @Override
   public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
      Timestamp t = getTimestamp(columnIndex);
      if (t == null) {
         return null;
      }
      Timestamp result = new Timestamp(inZone(t.getTime(), cal));
      result.setNanos(t.getNanos());
      return result;
   }

   @Override
   public InputStream getAsciiStream(int columnIndex) throws SQLException {
      String s = getString(columnIndex);
      return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
   }

   @Override
   @Deprecated
   public InputStream getUnicodeStream(int columnIndex) throws SQLException {
      String s = getString(columnIndex);
      return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
   }

   @Override
   public InputStream getBinaryStream(int columnIndex) throws SQLException {
      byte[] b = getBytes(columnIndex);
      return b == null ? null : new ByteArrayInputStream(b);
   }

   @Override
   public Reader getCharacterStream(int columnIndex) throws SQLException {
      String s = getString(columnIndex);
      return s == null ? null : new StringReader(s);
   }

   @Override
   public Reader getNCharacterStream(int columnIndex) throws SQLException {
      return getCharacterStream(columnIndex);
   }

   @Override
   public String getNString(int columnIndex) throws SQLException {
      return getString(columnIndex);
   }

   @Override
   public Clob getClob(int columnIndex) throws SQLException {
      String s = getString(columnIndex);
      return s == null ? null : new CharArrayClob(s.toCharArray());
   }

   @Override
   public Blob getBlob(int columnIndex) throws SQLException {
      byte[] b = getBytes(columnIndex);
      return b == null ? null : new SerialBlob(b);
   }

   @Override
   public Array getArray(int columnIndex) throws SQLException {
      Object v = getObject(columnIndex);
      if (v == null || v instanceof Array) {
         return (Array) v;
      }
      throw BigQueryExceptions.createException("The column " + columnIndex + " is not an array.");
   }

   @Override
   public URL getURL(int columnIndex) throws SQLException {
      String s = getString(columnIndex);
      try {
         return s == null ? null : new URL(s);
      } catch (MalformedURLException e) {
         throw BigQueryExceptions.createException("The value '" + s + "' is not a URL.");
      }
   }

   @Override
   public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
      return getObject(columnIndex);
   }

   @Override
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
      if (type == null) {
         throw BigQueryExceptions.createException(MessageUtil.format("Invalid '{0}' parameter value: {1}.", "type", "null"));
      }
      Object v = getObject(columnIndex);
      if (v == null) {
         return null;
      }
      Object result;
      if (type.isInstance(v)) {
         result = v;
      } else if (type == String.class) {
         result = getString(columnIndex);
      } else if (type == Integer.class) {
         result = getInt(columnIndex);
      } else if (type == Long.class) {
         result = getLong(columnIndex);
      } else if (type == Short.class) {
         result = getShort(columnIndex);
      } else if (type == Byte.class) {
         result = getByte(columnIndex);
      } else if (type == Boolean.class) {
         result = getBoolean(columnIndex);
      } else if (type == Float.class) {
         result = getFloat(columnIndex);
      } else if (type == Double.class) {
         result = getDouble(columnIndex);
      } else if (type == BigDecimal.class) {
         result = getBigDecimal(columnIndex);
      } else if (type == BigInteger.class) {
         result = getBigDecimal(columnIndex).toBigInteger();
      } else if (type == byte[].class) {
         result = getBytes(columnIndex);
      } else if (type == Date.class) {
         result = getDate(columnIndex);
      } else if (type == Time.class) {
         result = getTime(columnIndex);
      } else if (type == Timestamp.class || type == java.util.Date.class) {
         result = getTimestamp(columnIndex);
      } else if (type == LocalDate.class) {
         result = getDate(columnIndex).toLocalDate();
      } else if (type == LocalTime.class) {
         result = getTime(columnIndex).toLocalTime();
      } else if (type == LocalDateTime.class) {
         result = getTimestamp(columnIndex).toLocalDateTime();
      } else if (type == UUID.class) {
         try {
            result = TypeConverter.toUuid(v);
         } catch (Exception e) {
            throw BigQueryExceptions.toSQLException(e);
         }
      } else if (type == Clob.class) {
         result = getClob(columnIndex);
      } else if (type == Blob.class) {
         result = getBlob(columnIndex);
      } else if (type == URL.class) {
         result = getURL(columnIndex);
      } else {
         throw BigQueryExceptions.createException("The value cannot be read as " + type.getName() + ".");
      }
      return type.cast(result);
   }

   @Override
   public Ref getRef(int columnIndex) throws SQLException {
      throw notSupported();
   }

   @Override
   public NClob getNClob(int columnIndex) throws SQLException {
      throw notSupported();
   }

   @Override
   public SQLXML getSQLXML(int columnIndex) throws SQLException {
      throw notSupported();
   }

   @Override
   public RowId getRowId(int columnIndex) throws SQLException {
      throw notSupported();
   }

   // ---------------------------------------------------------------- conversions

   public static boolean toBoolean(Object v) throws SQLException {
      if (v == null) {
         return false;
      }
      if (v instanceof Boolean) {
         return (Boolean) v;
      }
      if (v instanceof Number) {
         return ((Number) v).doubleValue() != 0;
      }
      String s = v.toString().trim();
      if (s.equalsIgnoreCase("true") || s.equals("1")) {
         return true;
      }
      if (s.equalsIgnoreCase("false") || s.equals("0") || s.length() == 0) {
         return false;
      }
      throw BigQueryExceptions.createException("The value '" + s + "' is not a boolean.");
   }

   public static Number toNumber(Object v) throws SQLException {
      if (v instanceof Number) {
         return (Number) v;
      }
      if (v instanceof Boolean) {
         return (Boolean) v ? 1 : 0;
      }
      return toBigDecimal(v);
   }

   public static BigDecimal toBigDecimal(Object v) throws SQLException {
      if (v == null) {
         return null;
      }
      if (v instanceof BigDecimal) {
         return (BigDecimal) v;
      }
      if (v instanceof BigInteger) {
         return new BigDecimal((BigInteger) v);
      }
      if (v instanceof Boolean) {
         return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
      }
      try {
         if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
         }
         return new BigDecimal(v.toString().trim());
      } catch (NumberFormatException e) {
         throw BigQueryExceptions.createException("The value '" + v + "' is not a number.");
      }
   }

   private static SQLException notSupported() {
      return BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
   }

   private static SQLException readOnly() {
      return BigQueryExceptions.createException("The result set is read only (CONCUR_READ_ONLY).");
   }

   // ---------------------------------------------------------------- the result set itself

   @Override
   public ResultSetMetaData getMetaData() throws SQLException {
      checkOpen();
      return connection.getStatementFactory().createResultSetMetaData(connection, columns, null);
   }

   @Override
   public Statement getStatement() throws SQLException {
      checkOpen();
      return statement;
   }

   @Override
   public void close() throws SQLException {
      if (closed) {
         return;
      }
      closed = true;
      current = null;
      try {
         if (source != null) {
            source.close();
         }
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      } finally {
         if (statement != null && !statement.isClosed() && statement.isCloseOnCompletion()) {
            statement.close();
         }
      }
   }

   @Override
   public boolean isClosed() throws SQLException {
      return closed;
   }

   @Override
   public SQLWarning getWarnings() throws SQLException {
      checkOpen();
      return null;
   }

   @Override
   public void clearWarnings() throws SQLException {
      checkOpen();
   }

   @Override
   public String getCursorName() throws SQLException {
      throw notSupported();
   }

   @Override
   public void setFetchDirection(int direction) throws SQLException {
      checkOpen();
      if (direction != FETCH_FORWARD && (rows == null || (direction != FETCH_REVERSE && direction != FETCH_UNKNOWN))) {
         throw BigQueryExceptions.createException(MessageUtil.format("Invalid '{0}' parameter value: {1}.", "direction", direction));
      }
      fetchDirection = direction;
   }

   @Override
   public int getFetchDirection() throws SQLException {
      checkOpen();
      return fetchDirection;
   }

   @Override
   public void setFetchSize(int rows) throws SQLException {
      checkOpen();
      if (rows < 0) {
         throw BigQueryExceptions.createException(MessageUtil.format("Invalid '{0}' parameter value: {1}.", "rows", rows));
      }
      fetchSize = rows;
   }

   @Override
   public int getFetchSize() throws SQLException {
      checkOpen();
      return fetchSize;
   }

   @Override
   public int getType() throws SQLException {
      checkOpen();
      return type;
   }

   @Override
   public int getConcurrency() throws SQLException {
      checkOpen();
      return CONCUR_READ_ONLY;
   }

   @Override
   public int getHoldability() throws SQLException {
      checkOpen();
      return CLOSE_CURSORS_AT_COMMIT;
   }

   @Override
   public boolean rowUpdated() throws SQLException {
      checkOpen();
      return false;
   }

   @Override
   public boolean rowInserted() throws SQLException {
      checkOpen();
      return false;
   }

   @Override
   public boolean rowDeleted() throws SQLException {
      checkOpen();
      return false;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return GoogleBigQueryResultSetMetaData.unwrap(this, iface);
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }

   // ---------------------------------------------------------------- by column label

   @Override
   public String getString(String columnLabel) throws SQLException {
      return getString(findColumn(columnLabel));
   }

   @Override
   public boolean getBoolean(String columnLabel) throws SQLException {
      return getBoolean(findColumn(columnLabel));
   }

   @Override
   public byte getByte(String columnLabel) throws SQLException {
      return getByte(findColumn(columnLabel));
   }

   @Override
   public short getShort(String columnLabel) throws SQLException {
      return getShort(findColumn(columnLabel));
   }

   @Override
   public int getInt(String columnLabel) throws SQLException {
      return getInt(findColumn(columnLabel));
   }

   @Override
   public long getLong(String columnLabel) throws SQLException {
      return getLong(findColumn(columnLabel));
   }

   @Override
   public float getFloat(String columnLabel) throws SQLException {
      return getFloat(findColumn(columnLabel));
   }

   @Override
   public double getDouble(String columnLabel) throws SQLException {
      return getDouble(findColumn(columnLabel));
   }

   @Override
   public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
      return getBigDecimal(findColumn(columnLabel));
   }

   @Override
   public byte[] getBytes(String columnLabel) throws SQLException {
      return getBytes(findColumn(columnLabel));
   }

   @Override
   public Date getDate(String columnLabel) throws SQLException {
      return getDate(findColumn(columnLabel));
   }

   @Override
   public Time getTime(String columnLabel) throws SQLException {
      return getTime(findColumn(columnLabel));
   }

   @Override
   public Timestamp getTimestamp(String columnLabel) throws SQLException {
      return getTimestamp(findColumn(columnLabel));
   }

   @Override
   public InputStream getAsciiStream(String columnLabel) throws SQLException {
      return getAsciiStream(findColumn(columnLabel));
   }

   @Override
   public InputStream getBinaryStream(String columnLabel) throws SQLException {
      return getBinaryStream(findColumn(columnLabel));
   }

   @Override
   public Object getObject(String columnLabel) throws SQLException {
      return getObject(findColumn(columnLabel));
   }

   @Override
   public Reader getCharacterStream(String columnLabel) throws SQLException {
      return getCharacterStream(findColumn(columnLabel));
   }

   @Override
   public Ref getRef(String columnLabel) throws SQLException {
      return getRef(findColumn(columnLabel));
   }

   @Override
   public Blob getBlob(String columnLabel) throws SQLException {
      return getBlob(findColumn(columnLabel));
   }

   @Override
   public Clob getClob(String columnLabel) throws SQLException {
      return getClob(findColumn(columnLabel));
   }

   @Override
   public Array getArray(String columnLabel) throws SQLException {
      return getArray(findColumn(columnLabel));
   }

   @Override
   public URL getURL(String columnLabel) throws SQLException {
      return getURL(findColumn(columnLabel));
   }

   @Override
   public RowId getRowId(String columnLabel) throws SQLException {
      return getRowId(findColumn(columnLabel));
   }

   @Override
   public NClob getNClob(String columnLabel) throws SQLException {
      return getNClob(findColumn(columnLabel));
   }

   @Override
   public SQLXML getSQLXML(String columnLabel) throws SQLException {
      return getSQLXML(findColumn(columnLabel));
   }

   @Override
   public String getNString(String columnLabel) throws SQLException {
      return getNString(findColumn(columnLabel));
   }

   @Override
   public Reader getNCharacterStream(String columnLabel) throws SQLException {
      return getNCharacterStream(findColumn(columnLabel));
   }

   @Override
   @Deprecated
   public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
      return getBigDecimal(findColumn(columnLabel), scale);
   }

   @Override
   @Deprecated
   public InputStream getUnicodeStream(String columnLabel) throws SQLException {
      return getUnicodeStream(findColumn(columnLabel));
   }

   @Override
   public Date getDate(String columnLabel, Calendar cal) throws SQLException {
      return getDate(findColumn(columnLabel), cal);
   }

   @Override
   public Time getTime(String columnLabel, Calendar cal) throws SQLException {
      return getTime(findColumn(columnLabel), cal);
   }

   @Override
   public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
      return getTimestamp(findColumn(columnLabel), cal);
   }

   @Override
   public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
      return getObject(findColumn(columnLabel), map);
   }

   @Override
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
      return getObject(findColumn(columnLabel), type);
   }

   // ---------------------------------------------------------------- changes: the result set is read only

   @Override
   public void updateNull(int columnIndex) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNull(String columnLabel) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBoolean(int columnIndex, boolean x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBoolean(String columnLabel, boolean x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateByte(int columnIndex, byte x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateByte(String columnLabel, byte x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateShort(int columnIndex, short x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateShort(String columnLabel, short x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateInt(int columnIndex, int x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateInt(String columnLabel, int x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateLong(int columnIndex, long x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateLong(String columnLabel, long x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateFloat(int columnIndex, float x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateFloat(String columnLabel, float x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateDouble(int columnIndex, double x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateDouble(String columnLabel, double x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateString(int columnIndex, String x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateString(String columnLabel, String x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBytes(int columnIndex, byte[] x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBytes(String columnLabel, byte[] x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateDate(int columnIndex, Date x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateDate(String columnLabel, Date x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateTime(int columnIndex, Time x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateTime(String columnLabel, Time x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateObject(int columnIndex, Object x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateObject(String columnLabel, Object x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateRef(int columnIndex, Ref x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateRef(String columnLabel, Ref x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(int columnIndex, Blob x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(String columnLabel, Blob x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(int columnIndex, Clob x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(String columnLabel, Clob x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateArray(int columnIndex, Array x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateArray(String columnLabel, Array x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateRowId(int columnIndex, RowId x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateRowId(String columnLabel, RowId x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNString(int columnIndex, String nString) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNString(String columnLabel, String nString) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(int columnIndex, Reader reader) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateClob(String columnLabel, Reader reader) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(int columnIndex, Reader reader) throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader) throws SQLException {
      throw readOnly();
   }

   @Override
   public void insertRow() throws SQLException {
      throw readOnly();
   }

   @Override
   public void updateRow() throws SQLException {
      throw readOnly();
   }

   @Override
   public void deleteRow() throws SQLException {
      throw readOnly();
   }

   @Override
   public void refreshRow() throws SQLException {
      throw readOnly();
   }

   @Override
   public void cancelRowUpdates() throws SQLException {
      throw readOnly();
   }

   @Override
   public void moveToInsertRow() throws SQLException {
      throw readOnly();
   }

   @Override
   public void moveToCurrentRow() throws SQLException {
      throw readOnly();
   }
}
