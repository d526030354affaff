package ZenteVan;

import cdata.jdbc.googlebigquery.GoogleBigQueryPreparedStatement;
import cdata.jdbc.googlebigquery.GoogleBigQueryResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stored procedure call ({call Proc(?, ?)}, CALL or EXEC): parameters are set by index or by
 * name; output parameters are read from the row the procedure returns, by their names in the
 * procedure's metadata (or, failing those, in the order they were registered).
 */
public class CallableStatementImpl extends GoogleBigQueryPreparedStatement implements CallableStatement, ProcedureDefinition {
  private static final Pattern PROCEDURE = Pattern.compile(
      "^\\s*\\{?\\s*(?:\\?\\s*=\\s*)?(?:call|exec|execute)\\s+([^\\s(;}]+)", Pattern.CASE_INSENSITIVE);

  private final TreeMap<Integer, Integer> outParameters = new TreeMap<Integer, Integer>();
  private final Map<String, Parameter> namedParameters = new LinkedHashMap<String, Parameter>();
  private ParameterSet procedureParameters;
  private GoogleBigQueryResultSet outputRow;

  public CallableStatementImpl(String query, AbstractConnection connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    super(query, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  // ------------------------------------------------------------------ the procedure

  /** The parameters of the procedure called, from the connection's metadata (read once). */
  @Override
  public ParameterSet getParameters() throws Exception {
    if (procedureParameters == null) {
      ParameterSet set = new ParameterSet();
      String[] name = procedureName();
      if (name != null) {
        DatabaseMetaData meta = connection.getMetaData();
        try (ResultSet rs = meta.getProcedureColumns(name[0], name[1], name[2], null)) {
          int ordinal = 1;
          while (rs.next()) {
            String columnName = rs.getString("COLUMN_NAME");
            set.add(new ParameterDef(ordinal++, columnName, "", "", "", columnName, rs.getInt("COLUMN_TYPE"),
                rs.getInt("DATA_TYPE"), rs.getInt("PRECISION"), rs.getInt("SCALE"), rs.getInt("RADIX"),
                rs.getInt("NULLABLE"), false, null, null, null));
          }
        }
      }
      procedureParameters = set;
    }
    return procedureParameters;
  }

  /** Catalog, schema and name of the procedure the SQL calls, or null. */
  private String[] procedureName() {
    Matcher m = PROCEDURE.matcher(sql);
    if (!m.find()) {
      return null;
    }
    List<String> parts = new ArrayList<String>();
    for (String part : m.group(1).split("\\.")) {
      parts.add(part.replaceAll("^[\\[`\"]|[\\]`\"]$", ""));
    }
    while (parts.size() < 3) {
      parts.add(0, null);
    }
    int n = parts.size();
    return new String[] { parts.get(n - 3), parts.get(n - 2), parts.get(n - 1) };
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    checkOpen();
    return connection.getStatementFactory().createCallableParameterMetaData(this);
  }

  // ------------------------------------------------------------------ running

  @Override
  protected QuerySettings boundParameters() throws SQLException {
    QuerySettings settings = super.boundParameters();
    for (Parameter p : namedParameters.values()) {
      settings.add(p);
    }
    return settings;
  }

  @Override
  protected boolean run(String sql, QuerySettings parameters) throws SQLException {
    outputRow = null;
    return super.run(sql, parameters);
  }

  @Override
  public void clearParameters() throws SQLException {
    super.clearParameters();
    namedParameters.clear();
  }

  // ------------------------------------------------------------------ output parameters

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    checkOpen();
    if (parameterIndex < 1) {
      throw BigQueryExceptions.createException(MessageUtil.format(
          "{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "parameterIndex", 1, Integer.MAX_VALUE));
    }
    outParameters.put(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
  }

  /** Output parameters by name need no registration: the row of the procedure has them by name. */
  @Override
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    checkOpen();
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    checkOpen();
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    checkOpen();
  }

  /** The row of output values: the first row of the procedure's result, read on first use. */
  private GoogleBigQueryResultSet outputs() throws SQLException {
    checkOpen();
    if (outputRow == null) {
      ResultSet rs = getResultSet();
      if (rs == null || !(rs instanceof GoogleBigQueryResultSet) || !rs.next()) {
        throw BigQueryExceptions.createException("The procedure returned no output values.");
      }
      GoogleBigQueryResultSet result = (GoogleBigQueryResultSet) rs;
      Object[] values = new Object[result.getColumns().length];
      for (int i = 0; i < values.length; i++) {
        values[i] = result.getObject(i + 1);
      }
      outputRow = new GoogleBigQueryResultSet(result.getColumns(), Collections.singletonList(values), connection);
      outputRow.next();
    }
    return outputRow;
  }

  /** The column of the output row holding the output parameter of that index. */
  private int outputColumn(int parameterIndex) throws SQLException {
    GoogleBigQueryResultSet row = outputs();
    try {
      ParameterSet params = getParameters();
      if (parameterIndex <= params.size()) {
        String name = params.get(parameterIndex - 1).getName();
        return row.findColumn(name.startsWith("@") ? name.substring(1) : name);
      }
    } catch (Exception e) {
      // no metadata, or no column of that name: the order of registration decides
    }
    int rank = outParameters.headMap(parameterIndex).size() + 1;
    if (!outParameters.containsKey(parameterIndex) || rank > row.getColumns().length) {
      throw BigQueryExceptions.createException("The parameter " + parameterIndex + " is not an output parameter.");
    }
    return rank;
  }

  private int outputColumn(String parameterName) throws SQLException {
    return outputs().findColumn(parameterName.startsWith("@") ? parameterName.substring(1) : parameterName);
  }

  @Override
  public boolean wasNull() throws SQLException {
    return outputs().wasNull();
  }

  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    return outputs().getObject(outputColumn(parameterIndex), type);
  }

  @Override
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    return outputs().getObject(outputColumn(parameterName), type);
  }

  @Override
  public String getString(int parameterIndex) throws SQLException {
    return outputs().getString(outputColumn(parameterIndex));
  }

  @Override
  public String getString(String parameterName) throws SQLException {
    return outputs().getString(outputColumn(parameterName));
  }

  @Override
  public boolean getBoolean(int parameterIndex) throws SQLException {
    return outputs().getBoolean(outputColumn(parameterIndex));
  }

  @Override
  public boolean getBoolean(String parameterName) throws SQLException {
    return outputs().getBoolean(outputColumn(parameterName));
  }

  @Override
  public byte getByte(int parameterIndex) throws SQLException {
    return outputs().getByte(outputColumn(parameterIndex));
  }

  @Override
  public byte getByte(String parameterName) throws SQLException {
    return outputs().getByte(outputColumn(parameterName));
  }

  @Override
  public short getShort(int parameterIndex) throws SQLException {
    return outputs().getShort(outputColumn(parameterIndex));
  }

  @Override
  public short getShort(String parameterName) throws SQLException {
    return outputs().getShort(outputColumn(parameterName));
  }

  @Override
  public int getInt(int parameterIndex) throws SQLException {
    return outputs().getInt(outputColumn(parameterIndex));
  }

  @Override
  public int getInt(String parameterName) throws SQLException {
    return outputs().getInt(outputColumn(parameterName));
  }

  @Override
  public long getLong(int parameterIndex) throws SQLException {
    return outputs().getLong(outputColumn(parameterIndex));
  }

  @Override
  public long getLong(String parameterName) throws SQLException {
    return outputs().getLong(outputColumn(parameterName));
  }

  @Override
  public float getFloat(int parameterIndex) throws SQLException {
    return outputs().getFloat(outputColumn(parameterIndex));
  }

  @Override
  public float getFloat(String parameterName) throws SQLException {
    return outputs().getFloat(outputColumn(parameterName));
  }

  @Override
  public double getDouble(int parameterIndex) throws SQLException {
    return outputs().getDouble(outputColumn(parameterIndex));
  }

  @Override
  public double getDouble(String parameterName) throws SQLException {
    return outputs().getDouble(outputColumn(parameterName));
  }

  @Override
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    return outputs().getBigDecimal(outputColumn(parameterIndex));
  }

  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    return outputs().getBigDecimal(outputColumn(parameterName));
  }

  @Override
  public byte[] getBytes(int parameterIndex) throws SQLException {
    return outputs().getBytes(outputColumn(parameterIndex));
  }

  @Override
  public byte[] getBytes(String parameterName) throws SQLException {
    return outputs().getBytes(outputColumn(parameterName));
  }

  @Override
  public Date getDate(int parameterIndex) throws SQLException {
    return outputs().getDate(outputColumn(parameterIndex));
  }

  @Override
  public Date getDate(String parameterName) throws SQLException {
    return outputs().getDate(outputColumn(parameterName));
  }

  @Override
  public Time getTime(int parameterIndex) throws SQLException {
    return outputs().getTime(outputColumn(parameterIndex));
  }

  @Override
  public Time getTime(String parameterName) throws SQLException {
    return outputs().getTime(outputColumn(parameterName));
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    return outputs().getTimestamp(outputColumn(parameterIndex));
  }

  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    return outputs().getTimestamp(outputColumn(parameterName));
  }

  @Override
  public Object getObject(int parameterIndex) throws SQLException {
    return outputs().getObject(outputColumn(parameterIndex));
  }

  @Override
  public Object getObject(String parameterName) throws SQLException {
    return outputs().getObject(outputColumn(parameterName));
  }

  @Override
  public Ref getRef(int parameterIndex) throws SQLException {
    return outputs().getRef(outputColumn(parameterIndex));
  }

  @Override
  public Ref getRef(String parameterName) throws SQLException {
    return outputs().getRef(outputColumn(parameterName));
  }

  @Override
  public Blob getBlob(int parameterIndex) throws SQLException {
    return outputs().getBlob(outputColumn(parameterIndex));
  }

  @Override
  public Blob getBlob(String parameterName) throws SQLException {
    return outputs().getBlob(outputColumn(parameterName));
  }

  @Override
  public Clob getClob(int parameterIndex) throws SQLException {
    return outputs().getClob(outputColumn(parameterIndex));
  }

  @Override
  public Clob getClob(String parameterName) throws SQLException {
    return outputs().getClob(outputColumn(parameterName));
  }

  @Override
  public Array getArray(int parameterIndex) throws SQLException {
    return outputs().getArray(outputColumn(parameterIndex));
  }

  @Override
  public Array getArray(String parameterName) throws SQLException {
    return outputs().getArray(outputColumn(parameterName));
  }

  @Override
  public URL getURL(int parameterIndex) throws SQLException {
    return outputs().getURL(outputColumn(parameterIndex));
  }

  @Override
  public URL getURL(String parameterName) throws SQLException {
    return outputs().getURL(outputColumn(parameterName));
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    return outputs().getRowId(outputColumn(parameterIndex));
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    return outputs().getRowId(outputColumn(parameterName));
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    return outputs().getNClob(outputColumn(parameterIndex));
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    return outputs().getNClob(outputColumn(parameterName));
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    return outputs().getSQLXML(outputColumn(parameterIndex));
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    return outputs().getSQLXML(outputColumn(parameterName));
  }

  @Override
  public String getNString(int parameterIndex) throws SQLException {
    return outputs().getNString(outputColumn(parameterIndex));
  }

  @Override
  public String getNString(String parameterName) throws SQLException {
    return outputs().getNString(outputColumn(parameterName));
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    return outputs().getNCharacterStream(outputColumn(parameterIndex));
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    return outputs().getNCharacterStream(outputColumn(parameterName));
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    return outputs().getCharacterStream(outputColumn(parameterIndex));
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    return outputs().getCharacterStream(outputColumn(parameterName));
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    return outputs().getBigDecimal(outputColumn(parameterIndex), scale);
  }

  @Override
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    return outputs().getDate(outputColumn(parameterIndex), cal);
  }

  @Override
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    return outputs().getDate(outputColumn(parameterName), cal);
  }

  @Override
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    return outputs().getTime(outputColumn(parameterIndex), cal);
  }

  @Override
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    return outputs().getTime(outputColumn(parameterName), cal);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return outputs().getTimestamp(outputColumn(parameterIndex), cal);
  }

  @Override
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    return outputs().getTimestamp(outputColumn(parameterName), cal);
  }

  @Override
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
    return outputs().getObject(outputColumn(parameterIndex), map);
  }

  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
    return outputs().getObject(outputColumn(parameterName), map);
  }

  // ------------------------------------------------------------------ parameters by name

  private void set(String parameterName, Object value, int sqlType) throws SQLException {
    checkOpen();
    if (parameterName == null || parameterName.length() == 0) {
      throw BigQueryExceptions.createException(MessageUtil.format("Invalid '{0}' parameter value: {1}.", "parameterName", parameterName));
    }
    String name = parameterName.startsWith("@") ? parameterName : "@" + parameterName;
    namedParameters.put(name.toLowerCase(), parameter(name, value, sqlType));
  }

  private static String ascii(byte[] b) {
    return b == null ? null : new String(b, StandardCharsets.US_ASCII);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    Timestamp value = null;
    if (x != null) {
      value = new Timestamp(fromZone(x.getTime(), cal));
      value.setNanos(x.getNanos());
    }
    set(parameterName, value, Types.TIMESTAMP);
  }

  @Override
  public void setObject(String parameterName, Object x) throws SQLException {
    Object[] t = typed(x);
    set(parameterName, t[0], (Integer) t[1]);
  }

  @Override
  public void setNull(String parameterName, int sqlType) throws SQLException {
    set(parameterName, null, sqlType);
  }

  @Override
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    set(parameterName, null, sqlType);
  }

  @Override
  public void setBoolean(String parameterName, boolean x) throws SQLException {
    set(parameterName, x, Types.BOOLEAN);
  }

  @Override
  public void setByte(String parameterName, byte x) throws SQLException {
    set(parameterName, x, Types.TINYINT);
  }

  @Override
  public void setShort(String parameterName, short x) throws SQLException {
    set(parameterName, x, Types.SMALLINT);
  }

  @Override
  public void setInt(String parameterName, int x) throws SQLException {
    set(parameterName, x, Types.INTEGER);
  }

  @Override
  public void setLong(String parameterName, long x) throws SQLException {
    set(parameterName, x, Types.BIGINT);
  }

  @Override
  public void setFloat(String parameterName, float x) throws SQLException {
    set(parameterName, x, Types.FLOAT);
  }

  @Override
  public void setDouble(String parameterName, double x) throws SQLException {
    set(parameterName, x, Types.DOUBLE);
  }

  @Override
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    set(parameterName, x, Types.DECIMAL);
  }

  @Override
  public void setString(String parameterName, String x) throws SQLException {
    set(parameterName, x, Types.VARCHAR);
  }

  @Override
  public void setNString(String parameterName, String value) throws SQLException {
    set(parameterName, value, Types.VARCHAR);
  }

  @Override
  public void setBytes(String parameterName, byte[] x) throws SQLException {
    set(parameterName, x, Types.VARBINARY);
  }

  @Override
  public void setDate(String parameterName, Date x) throws SQLException {
    set(parameterName, x, Types.DATE);
  }

  @Override
  public void setTime(String parameterName, Time x) throws SQLException {
    set(parameterName, x, Types.TIME);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    set(parameterName, x, Types.TIMESTAMP);
  }

  @Override
  public void setURL(String parameterName, URL val) throws SQLException {
    set(parameterName, val == null ? null : val.toString(), Types.VARCHAR);
  }

  @Override
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    set(parameterName, x == null ? null : new Date(fromZone(x.getTime(), cal)), Types.DATE);
  }

  @Override
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    set(parameterName, x == null ? null : new Time(fromZone(x.getTime(), cal)), Types.TIME);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    set(parameterName, ascii(readAll(x, length)), Types.VARCHAR);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    set(parameterName, ascii(readAll(x, length)), Types.VARCHAR);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    set(parameterName, ascii(readAll(x, -1)), Types.VARCHAR);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    set(parameterName, readAll(x, length), Types.VARBINARY);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    set(parameterName, readAll(x, length), Types.VARBINARY);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    set(parameterName, readAll(x, -1), Types.VARBINARY);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
    set(parameterName, readAll(reader, length), Types.VARCHAR);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    set(parameterName, readAll(reader, length), Types.VARCHAR);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    set(parameterName, readAll(reader, -1), Types.VARCHAR);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    set(parameterName, readAll(value, length), Types.VARCHAR);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    set(parameterName, readAll(value, -1), Types.VARCHAR);
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    set(parameterName, typed(x)[0], targetSqlType);
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    set(parameterName, typed(x)[0], targetSqlType);
  }

  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException {
    set(parameterName, typed(x)[0], Types.VARBINARY);
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    set(parameterName, readAll(inputStream, length), Types.VARBINARY);
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    set(parameterName, readAll(inputStream, -1), Types.VARBINARY);
  }

  @Override
  public void setClob(String parameterName, Clob x) throws SQLException {
    set(parameterName, typed(x)[0], Types.VARCHAR);
  }

  @Override
  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    set(parameterName, readAll(reader, length), Types.VARCHAR);
  }

  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException {
    set(parameterName, readAll(reader, -1), Types.VARCHAR);
  }

  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException {
    set(parameterName, typed(value)[0], Types.VARCHAR);
  }

  @Override
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    set(parameterName, readAll(reader, length), Types.VARCHAR);
  }

  @Override
  public void setNClob(String parameterName, Reader reader) throws SQLException {
    set(parameterName, readAll(reader, -1), Types.VARCHAR);
  }

  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException {
    throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
    throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
  }
}
