package cdata.jdbc.googlebigquery;

import ZenteVan.BigQueryExceptions;
import ZenteVan.ColumnInfo;
import ZenteVan.MessageUtil;
import ZenteVan.SqlTypes;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result set, as java.sql.ResultSetMetaData.
 */
public class GoogleBigQueryResultSetMetaData implements ResultSetMetaData {
   private final ColumnInfo[] columns;

   public GoogleBigQueryResultSetMetaData(ColumnInfo[] columns) {
      this.columns = columns != null ? columns : new ColumnInfo[0];
   }

   private ColumnInfo column(int column) throws SQLException {
      return columns[checkIndex(column, "column", columns.length) - 1];
   }

   /** index, when it is from 1 to count; else the out-of-range error naming it name (the driver's JDBC objects' check). */
   public static int checkIndex(int index, String name, int count) throws SQLException {
      if (index < 1 || index > count) {
         throw BigQueryExceptions.createException(MessageUtil.format(
               "{0} out of range: The '{1}' must be between {2} and {3}.", "Index", name, 1, count));
      }
      return index;
   }

   @Override
   public int getColumnCount() throws SQLException {
      return columns.length;
   }

   @Override
   public boolean isAutoIncrement(int column) throws SQLException {
      return column(column).isAutoIncrement();
   }

   @Override
   public boolean isCaseSensitive(int column) throws SQLException {
      return column(column).isCaseSensitive();
   }

   @Override
   public boolean isSearchable(int column) throws SQLException {
      column(column);
      return true;
   }

   @Override
   public boolean isCurrency(int column) throws SQLException {
      return column(column).isCurrency();
   }

   @Override
   public int isNullable(int column) throws SQLException {
      return column(column).isUnsigned() ? columnNullable : columnNoNulls;
   }

   @Override
   public boolean isSigned(int column) throws SQLException {
      ColumnInfo c = column(column);
      return SqlTypes.isNumeric(c.getColumnSize());
   }

   @Override
   public int getColumnDisplaySize(int column) throws SQLException {
      ColumnInfo c = column(column);
      switch (c.getColumnSize()) {
      case Types.BOOLEAN:
      case Types.BIT:
         return 5;
      case Types.DATE:
         return 10;
      case Types.TIME:
         return 16;
      case Types.TIMESTAMP:
         return 27;
      default:
         return c.getRadix() > 0 ? c.getRadix() + (SqlTypes.isNumeric(c.getColumnSize()) ? 2 : 0) : 2000;
      }
   }

   @Override
   public String getColumnLabel(int column) throws SQLException {
      ColumnInfo c = column(column);
      return c.getCollation() != null && c.getCollation().length() > 0 ? c.getCollation() : c.getColumnName();
   }

   @Override
   public String getColumnName(int column) throws SQLException {
      return column(column).getColumnName();
   }

   @Override
   public String getSchemaName(int column) throws SQLException {
      return nonNull(column(column).getSchemaName());
   }

   @Override
   public int getPrecision(int column) throws SQLException {
      return column(column).getRadix();
   }

   @Override
   public int getScale(int column) throws SQLException {
      return column(column).getCharOctetLength();
   }

   @Override
   public String getTableName(int column) throws SQLException {
      return nonNull(column(column).getTableName());
   }

   @Override
   public String getCatalogName(int column) throws SQLException {
      return nonNull(column(column).getCatalog());
   }

   @Override
   public int getColumnType(int column) throws SQLException {
      return column(column).getColumnSize();
   }

   /** The column's type name (ColumnInfo keeps it as its comment), else the native or JDBC name. */
   @Override
   public String getColumnTypeName(int column) throws SQLException {
      ColumnInfo c = column(column);
      if (c.getComment() != null && c.getComment().length() > 0) {
         return c.getComment();
      }
      if (c.getSystemDataType() != null) {
         return c.getSystemDataType();
      }
      return SqlTypes.getTypeName(c.getColumnSize());
   }

   @Override
   public boolean isReadOnly(int column) throws SQLException {
      return column(column).isReadOnly();
   }

   @Override
   public boolean isWritable(int column) throws SQLException {
      return !column(column).isReadOnly();
   }

   @Override
   public boolean isDefinitelyWritable(int column) throws SQLException {
      column(column);
      return false;
   }

   @Override
   public String getColumnClassName(int column) throws SQLException {
      return SqlTypes.getClassName(column(column).getColumnSize());
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return unwrap(this, iface);
   }

   /** wrapper as iface, when it is one; the unwrap of the driver's JDBC objects. */
   public static <T> T unwrap(Object wrapper, Class<T> iface) throws SQLException {
      if (iface.isInstance(wrapper)) {
         return iface.cast(wrapper);
      }
      throw new SQLException("Cannot unwrap to " + iface.getName());
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }

   private static String nonNull(String s) {
      return s != null ? s : "";
   }
}
