package cdata.jdbc.googlebigquery;

import ZenteVan.AbstractConnection;
import ZenteVan.BigQueryExceptions;
import ZenteVan.DriverStatement;
import ZenteVan.MessageUtil;
import ZenteVan.Parameter;
import ZenteVan.QuerySettings;
import ZenteVan.TableLoader;
import ZenteVan.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A prepared statement: SQL with ? parameters, run with the values set for them (one set at a
 * time, or a batch of sets).
 */
public class GoogleBigQueryPreparedStatement extends DriverStatement implements PreparedStatement {
   protected final String sql;
   private final int placeholderCount;
   private final TreeMap<Integer, Parameter> parameters = new TreeMap<Integer, Parameter>();
   private final List<QuerySettings> batchSets = new ArrayList<QuerySettings>();

   public GoogleBigQueryPreparedStatement(String sql, AbstractConnection connection, int resultSetType,
         int resultSetConcurrency, int resultSetHoldability) {
      super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
      this.sql = sql;
      this.placeholderCount = countPlaceholders(sql);
   }

   /** The number of ? in the SQL, outside quotes, quoted identifiers and comments. */
   static int countPlaceholders(String sql) {
      if (sql == null) {
         return 0;
      }
      int count = 0;
      int n = sql.length();
      for (int i = 0; i < n; i++) {
         char c = sql.charAt(i);
         if (c == '\'' || c == '"' || c == '`' || c == '[') {
            char close = c == '[' ? ']' : c;
            i++;
            while (i < n) {
               if (sql.charAt(i) == close) {
                  if (close != ']' && i + 1 < n && sql.charAt(i + 1) == close) {
                     i += 2;
                     continue;
                  }
                  break;
               }
               if (sql.charAt(i) == '\\' && close != ']') {
                  i++;
               }
               i++;
            }
         } else if ((c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') || c == '#') {
            while (i < n && sql.charAt(i) != '\n') {
               i++;
            }
         } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
            int end = sql.indexOf("*/", i + 2);
            i = end < 0 ? n : end + 1;
         } else if (c == '?') {
            count++;
         }
      }
      return count;
   }

   // ---------------------------------------------------------------- running

   /** The values set, in order: every parameter up to the last one counted or set must have one. */
   protected QuerySettings boundParameters() throws SQLException {
      QuerySettings settings = new QuerySettings();
      int last = Math.max(placeholderCount, parameters.isEmpty() ? 0 : parameters.lastKey());
      for (int i = 1; i <= last; i++) {
         Parameter p = parameters.get(i);
         if (p == null) {
            throw BigQueryExceptions.createException("No value was set for the parameter " + i + ".");
         }
         settings.add(p);
      }
      return settings;
   }

   @Override
   public boolean execute() throws SQLException {
      return run(sql, boundParameters());
   }

   @Override
   public ResultSet executeQuery() throws SQLException {
      if (!execute()) {
         throw BigQueryExceptions.createException("The statement did not return a result set.");
      }
      return getResultSet();
   }

   @Override
   public int executeUpdate() throws SQLException {
      return (int) Math.min(executeLargeUpdate(), Integer.MAX_VALUE);
   }

   @Override
   public long executeLargeUpdate() throws SQLException {
      if (execute()) {
         getMoreResults();
         throw BigQueryExceptions.createException("The statement returned a result set: use executeQuery.");
      }
      return getLargeUpdateCount();
   }

   private static SQLException notOnPrepared() {
      return BigQueryExceptions.createException("This method cannot be called on a PreparedStatement.");
   }

   @Override
   public boolean execute(String sql) throws SQLException {
      throw notOnPrepared();
   }

   @Override
   public ResultSet executeQuery(String sql) throws SQLException {
      throw notOnPrepared();
   }

   @Override
   public int executeUpdate(String sql) throws SQLException {
      throw notOnPrepared();
   }

   @Override
   public long executeLargeUpdate(String sql) throws SQLException {
      throw notOnPrepared();
   }

   @Override
   public void addBatch(String sql) throws SQLException {
      throw notOnPrepared();
   }

   @Override
   public void addBatch() throws SQLException {
      checkOpen();
      batchSets.add(boundParameters());
   }

   @Override
   public void clearBatch() throws SQLException {
      super.clearBatch();
      batchSets.clear();
   }

   @Override
   public long[] executeLargeBatch() throws SQLException {
      checkOpen();
      List<QuerySettings> sets = new ArrayList<QuerySettings>(batchSets);
      batchSets.clear();
      long[] counts = new long[sets.size()];
      // the rows of a batch of one INSERT go to the InsertMode's inserter as one set (an in-memory #TEMP table)
      String insert;
      try {
         insert = sets.isEmpty() ? null : TableLoader.loadBatch(connection.getSession(), sql, sets, "BatchLoadTable");
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
      if (insert != null) {
         try {
            Arrays.fill(counts, runBatchItem(0, counts, insert, new QuerySettings()) == counts.length ? 1 : SUCCESS_NO_INFO);
         } finally {
            try {
               connection.getSession().getMemoryStore().dropTable("BatchLoadTable");
            } catch (Exception e) {}
         }
         return counts;
      }
      for (int i = 0; i < counts.length; i++) {
         counts[i] = runBatchItem(i, counts, sql, sets.get(i));
      }
      return counts;
   }

   /** The columns of the current result; null before the statement has run. */
   @Override
   public ResultSetMetaData getMetaData() throws SQLException {
      ResultSet rs = getResultSet();
      return rs != null ? rs.getMetaData() : null;
   }

   @Override
   public ParameterMetaData getParameterMetaData() throws SQLException {
      checkOpen();
      int last = Math.max(placeholderCount, parameters.isEmpty() ? 0 : parameters.lastKey());
      List<Parameter> list = new ArrayList<Parameter>();
      for (int i = 1; i <= last; i++) {
         Parameter p = parameters.get(i);
         list.add(p != null ? p : new Parameter((String) null, null));
      }
      return connection.getStatementFactory().createPreparedParameterMetaData(list, null);
   }

   // ---------------------------------------------------------------- values

   @Override
   public void clearParameters() throws SQLException {
      checkOpen();
      parameters.clear();
   }

   /** A parameter holding the value (as the query engine takes it) and its JDBC type. */
   protected Parameter parameter(String name, Object value, int sqlType) throws SQLException {
      Object engineValue = value;
      if (value != null) {
         boolean utc = connection.getSession().getBoolean("ConvertDateTimeToGMT", false);
         engineValue = TypeConverter.wrapValue(sqlType, value, utc);
      }
      Parameter p = new Parameter(name, engineValue);
      p.setSqlType(sqlType);
      return p;
   }

   protected void set(int parameterIndex, Object value, int sqlType) throws SQLException {
      checkOpen();
      if (parameterIndex < 1) {
         throw BigQueryExceptions.createException(MessageUtil.format(
               "{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "parameterIndex", 1, Math.max(1, placeholderCount)));
      }
      parameters.put(parameterIndex, parameter(null, value, sqlType));
   }

   /** The JDBC type of a value given to setObject, and the value as the driver passes it on. */
   protected static Object[] typed(Object x) throws SQLException {
      if (x == null) {
         return new Object[] { null, Types.VARCHAR };
      }
      if (x instanceof String) {
         return new Object[] { x, Types.VARCHAR };
      }
      if (x instanceof Integer) {
         return new Object[] { x, Types.INTEGER };
      }
      if (x instanceof Long) {
         return new Object[] { x, Types.BIGINT };
      }
      if (x instanceof Short) {
         return new Object[] { x, Types.SMALLINT };
      }
      if (x instanceof Byte) {
         return new Object[] { x, Types.TINYINT };
      }
      if (x instanceof Boolean) {
         return new Object[] { x, Types.BOOLEAN };
      }
      if (x instanceof Float) {
         return new Object[] { x, Types.FLOAT };
      }
      if (x instanceof Double) {
         return new Object[] { x, Types.DOUBLE };
      }
      if (x instanceof BigDecimal) {
         return new Object[] { x, Types.DECIMAL };
      }
      if (x instanceof BigInteger) {
         return new Object[] { new BigDecimal((BigInteger) x), Types.NUMERIC };
      }
      if (x instanceof byte[]) {
         return new Object[] { x, Types.VARBINARY };
      }
      if (x instanceof Date) {
         return new Object[] { x, Types.DATE };
      }
      if (x instanceof Time) {
         return new Object[] { x, Types.TIME };
      }
      if (x instanceof java.util.Date || x instanceof java.time.LocalDateTime) {
         return new Object[] { x, Types.TIMESTAMP };
      }
      if (x instanceof LocalDate) {
         return new Object[] { Date.valueOf((LocalDate) x), Types.DATE };
      }
      if (x instanceof LocalTime) {
         return new Object[] { Time.valueOf((LocalTime) x), Types.TIME };
      }
      if (x instanceof UUID) {
         return new Object[] { x.toString(), Types.VARCHAR };
      }
      if (x instanceof Blob) {
         Blob b = (Blob) x;
         return new Object[] { b.getBytes(1, (int) b.length()), Types.VARBINARY };
      }
      if (x instanceof Clob) {
         Clob c = (Clob) x;
         return new Object[] { c.getSubString(1, (int) c.length()), Types.VARCHAR };
      }
      if (x instanceof Array) {
         return new Object[] { ((Array) x).getArray(), Types.ARRAY };
      }
      if (x instanceof InputStream) {
         return new Object[] { readAll((InputStream) x, -1), Types.VARBINARY };
      }
      if (x instanceof Reader) {
         return new Object[] { readAll((Reader) x, -1), Types.VARCHAR };
      }
      return new Object[] { x.toString(), Types.VARCHAR };
   }

   protected static byte[] readAll(InputStream in, long length) throws SQLException {
      if (in == null) {
         return null;
      }
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         long left = length < 0 ? Long.MAX_VALUE : length;
         int read;
         while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
            out.write(buffer, 0, read);
            left -= read;
         }
         return out.toByteArray();
      } catch (IOException e) {
         throw BigQueryExceptions.createException("Cannot read the stream: " + e.getMessage());
      }
   }

   protected static String readAll(Reader in, long length) throws SQLException {
      if (in == null) {
         return null;
      }
      try {
         StringBuilder out = new StringBuilder();
         char[] buffer = new char[8192];
         long left = length < 0 ? Long.MAX_VALUE : length;
         int read;
         while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
            out.append(buffer, 0, read);
            left -= read;
         }
         return out.toString();
      } catch (IOException e) {
         throw BigQueryExceptions.createException("Cannot read the stream: " + e.getMessage());
      }
   }

   /** The same wall-clock time given in the calendar's time zone, in the default one. */
   protected static long fromZone(long millis, Calendar cal) {
      if (cal == null) {
         return millis;
      }
      return millis + cal.getTimeZone().getOffset(millis) - TimeZone.getDefault().getOffset(millis);
   }

   @Override
   public void setNull(int parameterIndex, int sqlType) throws SQLException {
      set(parameterIndex, null, sqlType);
   }

   @Override
   public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
      set(parameterIndex, null, sqlType);
   }

   @Override
   public void setBoolean(int parameterIndex, boolean x) throws SQLException {
      set(parameterIndex, x, Types.BOOLEAN);
   }

   @Override
   public void setByte(int parameterIndex, byte x) throws SQLException {
      set(parameterIndex, x, Types.TINYINT);
   }

   @Override
   public void setShort(int parameterIndex, short x) throws SQLException {
      set(parameterIndex, x, Types.SMALLINT);
   }

   @Override
   public void setInt(int parameterIndex, int x) throws SQLException {
      set(parameterIndex, x, Types.INTEGER);
   }

   @Override
   public void setLong(int parameterIndex, long x) throws SQLException {
      set(parameterIndex, x, Types.BIGINT);
   }

   @Override
   public void setFloat(int parameterIndex, float x) throws SQLException {
      set(parameterIndex, x, Types.FLOAT);
   }

   @Override
   public void setDouble(int parameterIndex, double x) throws SQLException {
      set(parameterIndex, x, Types.DOUBLE);
   }

   @Override
   public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
      set(parameterIndex, x, Types.DECIMAL);
   }

   @Override
   public void setString(int parameterIndex, String x) throws SQLException {
      set(parameterIndex, x, Types.VARCHAR);
   }

   @Override
   public void setNString(int parameterIndex, String value) throws SQLException {
      set(parameterIndex, value, Types.VARCHAR);
   }

   @Override
   public void setBytes(int parameterIndex, byte[] x) throws SQLException {
      set(parameterIndex, x, Types.VARBINARY);
   }

   @Override
   public void setDate(int parameterIndex, Date x) throws SQLException {
      set(parameterIndex, x, Types.DATE);
   }

   @Override
   public void setTime(int parameterIndex, Time x) throws SQLException {
      set(parameterIndex, x, Types.TIME);
   }

   @Override
   public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
      set(parameterIndex, x, Types.TIMESTAMP);
   }

   @Override
   public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
      set(parameterIndex, x == null ? null : new Date(fromZone(x.getTime(), cal)), Types.DATE);
   }

   @Override
   public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
      set(parameterIndex, x == null ? null : new Time(fromZone(x.getTime(), cal)), Types.TIME);
   }

   @Override
   public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
      Timestamp value = null;
      if (x != null) {
         value = new Timestamp(fromZone(x.getTime(), cal));
         value.setNanos(x.getNanos());
      }
      set(parameterIndex, value, Types.TIMESTAMP);
   }

   @Override
   public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
      setAsciiStream(parameterIndex, x, (long) length);
   }

   @Override
   public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
      byte[] b = readAll(x, length);
      set(parameterIndex, b == null ? null : new String(b, StandardCharsets.US_ASCII), Types.VARCHAR);
   }

   @Override
   public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
      setAsciiStream(parameterIndex, x, -1L);
   }

   @Override
   @Deprecated
   public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
      byte[] b = readAll(x, length);
      set(parameterIndex, b == null ? null : new String(b, StandardCharsets.UTF_16BE), Types.VARCHAR);
   }

   @Override
   public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
      setBinaryStream(parameterIndex, x, (long) length);
   }

   @Override
   public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
      set(parameterIndex, readAll(x, length), Types.VARBINARY);
   }

   @Override
   public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
      setBinaryStream(parameterIndex, x, -1L);
   }

   @Override
   public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
      setCharacterStream(parameterIndex, reader, (long) length);
   }

   @Override
   public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
      set(parameterIndex, readAll(reader, length), Types.VARCHAR);
   }

   @Override
   public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
      setCharacterStream(parameterIndex, reader, -1L);
   }

   @Override
   public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
      setCharacterStream(parameterIndex, value, length);
   }

   @Override
   public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
      setCharacterStream(parameterIndex, value, -1L);
   }

   @Override
   public void setObject(int parameterIndex, Object x) throws SQLException {
      Object[] t = typed(x);
      set(parameterIndex, t[0], (Integer) t[1]);
   }

   @Override
   public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
      set(parameterIndex, typed(x)[0], targetSqlType);
   }

   @Override
   public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
      Object value = typed(x)[0];
      if (value instanceof BigDecimal && (targetSqlType == Types.DECIMAL || targetSqlType == Types.NUMERIC)) {
         value = ((BigDecimal) value).setScale(scaleOrLength, java.math.RoundingMode.HALF_UP);
      }
      set(parameterIndex, value, targetSqlType);
   }

   @Override
   public void setBlob(int parameterIndex, Blob x) throws SQLException {
      set(parameterIndex, typed(x)[0], Types.VARBINARY);
   }

   @Override
   public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
      set(parameterIndex, readAll(inputStream, length), Types.VARBINARY);
   }

   @Override
   public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
      set(parameterIndex, readAll(inputStream, -1), Types.VARBINARY);
   }

   @Override
   public void setClob(int parameterIndex, Clob x) throws SQLException {
      set(parameterIndex, typed(x)[0], Types.VARCHAR);
   }

   @Override
   public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
      set(parameterIndex, readAll(reader, length), Types.VARCHAR);
   }

   @Override
   public void setClob(int parameterIndex, Reader reader) throws SQLException {
      set(parameterIndex, readAll(reader, -1), Types.VARCHAR);
   }

   @Override
   public void setNClob(int parameterIndex, NClob value) throws SQLException {
      set(parameterIndex, typed(value)[0], Types.VARCHAR);
   }

   @Override
   public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
      set(parameterIndex, readAll(reader, length), Types.VARCHAR);
   }

   @Override
   public void setNClob(int parameterIndex, Reader reader) throws SQLException {
      set(parameterIndex, readAll(reader, -1), Types.VARCHAR);
   }

   @Override
   public void setArray(int parameterIndex, Array x) throws SQLException {
      set(parameterIndex, typed(x)[0], Types.ARRAY);
   }

   @Override
   public void setURL(int parameterIndex, URL x) throws SQLException {
      set(parameterIndex, x == null ? null : x.toString(), Types.VARCHAR);
   }

   @Override
   public void setRef(int parameterIndex, Ref x) throws SQLException {
      throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
   }

   @Override
   public void setRowId(int parameterIndex, RowId x) throws SQLException {
      throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
   }

   @Override
   public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
      throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
   }
}
