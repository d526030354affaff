package ZenteVan;

import cdata.jdbc.googlebigquery.GoogleBigQueryResultSetMetaData;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The parameters of a stored procedure as java.sql.ParameterMetaData. The modes of the
 * parameters are DatabaseMetaData's procedureColumn codes: IN (1), INOUT (2), OUT (4) keep their
 * code, a result (3) or return value (5) is an OUT parameter.
 */
public class ParameterMetaDataImpl implements ParameterMetaData {
  private final ParameterSet parameters;

  public ParameterMetaDataImpl(ParameterSet parameters) throws SQLException {
    this.parameters = parameters != null ? parameters : new ParameterSet();
  }

  private ParameterDef parameter(int param) throws SQLException {
    return parameters.get(GoogleBigQueryResultSetMetaData.checkIndex(param, "param", parameters.size()) - 1);
  }

  @Override
  public int getParameterCount() throws SQLException {
    return parameters.size();
  }

  @Override
  public int isNullable(int param) throws SQLException {
    return parameter(param).getNullable();
  }

  @Override
  public boolean isSigned(int param) throws SQLException {
    return SqlTypes.isNumeric(parameter(param).getDataType());
  }

  @Override
  public int getPrecision(int param) throws SQLException {
    return parameter(param).getColumnSize();
  }

  @Override
  public int getScale(int param) throws SQLException {
    return parameter(param).getDecimalDigits();
  }

  @Override
  public int getParameterType(int param) throws SQLException {
    return parameter(param).getDataType();
  }

  @Override
  public String getParameterTypeName(int param) throws SQLException {
    return SqlTypes.getTypeName(parameter(param).getDataType());
  }

  @Override
  public String getParameterClassName(int param) throws SQLException {
    return SqlTypes.getClassName(parameter(param).getDataType());
  }

  @Override
  public int getParameterMode(int param) throws SQLException {
    switch (parameter(param).getMode()) {
    case 1:
      return parameterModeIn;
    case 2:
      return parameterModeInOut;
    case 3:
    case 4:
    case 5:
      return parameterModeOut;
    default:
      return parameterModeUnknown;
    }
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return GoogleBigQueryResultSetMetaData.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
