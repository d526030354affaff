package cdata.jdbc.googlebigquery;

import ZenteVan.Parameter;
import ZenteVan.SqlTypes;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The parameters of a prepared statement (one per ? in its SQL) as java.sql.ParameterMetaData:
 * each has the type of the value set for it, VARCHAR until one is set.
 */
public class GoogleBigQueryParameterMetaData implements ParameterMetaData {
   private final List<Parameter> parameters;

   public GoogleBigQueryParameterMetaData(List<Parameter> parameters) {
      this.parameters = parameters;
   }

   private int type(int param) throws SQLException {
      Parameter p = parameters.get(GoogleBigQueryResultSetMetaData.checkIndex(param, "param", parameters.size()) - 1);
      return p != null && p.getSqlType() != 0 ? p.getSqlType() : Types.VARCHAR;
   }

   @Override
   public int getParameterCount() throws SQLException {
      return parameters.size();
   }

   @Override
   public int isNullable(int param) throws SQLException {
      type(param);
      return parameterNullable;
   }

   @Override
   public boolean isSigned(int param) throws SQLException {
      return SqlTypes.isNumeric(type(param));
   }

   @Override
   public int getPrecision(int param) throws SQLException {
      switch (type(param)) {
      case Types.TINYINT:
         return 3;
      case Types.SMALLINT:
         return 5;
      case Types.INTEGER:
         return 10;
      case Types.BIGINT:
         return 19;
      case Types.FLOAT:
      case Types.DOUBLE:
         return 15;
      case Types.NUMERIC:
      case Types.DECIMAL:
         return 38;
      default:
         return 0;
      }
   }

   @Override
   public int getScale(int param) throws SQLException {
      int t = type(param);
      return t == Types.NUMERIC || t == Types.DECIMAL ? 9 : 0;
   }

   @Override
   public int getParameterType(int param) throws SQLException {
      return type(param);
   }

   @Override
   public String getParameterTypeName(int param) throws SQLException {
      return SqlTypes.getTypeName(type(param));
   }

   @Override
   public String getParameterClassName(int param) throws SQLException {
      return SqlTypes.getClassName(type(param));
   }

   @Override
   public int getParameterMode(int param) throws SQLException {
      type(param);
      return parameterModeIn;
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
