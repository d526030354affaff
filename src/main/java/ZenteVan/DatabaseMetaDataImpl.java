package ZenteVan;

import cdata.jdbc.googlebigquery.GoogleBigQueryResultSetMetaData;
import cdata.jdbc.googlebigquery.GoogleBigQueryResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The connection's DatabaseMetaData: what the driver's SQL supports, and the metadata lists
 * (catalogs = projects, schemas = datasets, tables, columns, keys, procedures, functions), read
 * from the driver's system tables (sys_*) and returned with the JDBC columns. The product and
 * driver names and versions come from the subclass.
 */
public abstract class DatabaseMetaDataImpl implements DatabaseMetaData {
  protected final AbstractConnection connection;

  protected DatabaseMetaDataImpl(AbstractConnection con) {
    this.connection = con;
  }

  // ------------------------------------------------------------------ reading the system tables

  /** A filter on a column of a system table: an exact value, a JDBC pattern (% and _), or none (null). */
  private static final class Filter {
    final String column;
    final String value;
    final boolean pattern;

    Filter(String column, String value, boolean pattern) {
      this.column = column;
      this.value = value;
      this.pattern = pattern;
    }
  }

  private static Filter exact(String column, String value) {
    return new Filter(column, value, false);
  }

  private static Filter like(String column, String pattern) {
    return new Filter(column, pattern, true);
  }

  /** The text a JDBC pattern stands for when it has no % (escapes removed, _ taken as itself). */
  private static String unescape(String pattern) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        c = pattern.charAt(++i);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  private static boolean hasPercent(String pattern) {
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\') {
        i++;
      } else if (c == '%') {
        return true;
      }
    }
    return false;
  }

  private static Pattern toRegex(String pattern) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        sb.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      } else if (c == '%') {
        sb.append(".*");
      } else if (c == '_') {
        sb.append('.');
      } else {
        sb.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }

  /**
   * The rows of a system table (column names in lower case) that pass the filters. Exact values,
   * and patterns without %, go to the query; patterns with % are matched here.
   */
  protected List<Map<String, Object>> select(String table, Filter... filters) throws SQLException {
    StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
    List<String> values = new ArrayList<String>();
    List<Filter> matched = new ArrayList<Filter>();
    for (Filter f : filters) {
      if (f.value == null || (f.pattern && f.value.equals("%"))) {
        continue;
      }
      if (f.pattern && hasPercent(f.value)) {
        matched.add(f);
        continue;
      }
      sql.append(values.isEmpty() ? " WHERE " : " AND ").append(f.column).append(" = ?");
      values.add(f.pattern ? unescape(f.value) : f.value);
    }
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
      for (int i = 0; i < values.size(); i++) {
        ps.setString(i + 1, values.get(i));
      }
      if (!ps.execute()) {
        return rows; // a system table whose operation listed nothing declares no columns either
      }
      try (ResultSet rs = ps.getResultSet()) {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        while (rs.next()) {
          Map<String, Object> row = new HashMap<String, Object>();
          for (int i = 1; i <= n; i++) {
            row.put(md.getColumnName(i).toLowerCase(Locale.ROOT), rs.getObject(i));
          }
          boolean keep = true;
          for (Filter f : matched) {
            Object v = row.get(f.column.toLowerCase(Locale.ROOT));
            if (v == null || !toRegex(f.value).matcher(v.toString()).matches()) {
              keep = false;
              break;
            }
          }
          if (keep) {
            rows.add(row);
          }
        }
      }
    }
    return rows;
  }

  /** The first of the columns the row has, as text. */
  protected static String str(Map<String, Object> row, String... names) {
    for (String name : names) {
      Object v = row.get(name.toLowerCase(Locale.ROOT));
      if (v != null) {
        return v.toString();
      }
    }
    return null;
  }

  protected static Integer num(Map<String, Object> row, String... names) throws SQLException {
    for (String name : names) {
      Object v = row.get(name.toLowerCase(Locale.ROOT));
      if (v != null && v.toString().trim().length() > 0) {
        return GoogleBigQueryResultSet.toNumber(v).intValue();
      }
    }
    return null;
  }

  protected static boolean flag(Map<String, Object> row, String name) throws SQLException {
    Object v = row.get(name.toLowerCase(Locale.ROOT));
    return v != null && GoogleBigQueryResultSet.toBoolean(v);
  }

  private static int intOr(Integer value, int otherwise) {
    return value != null ? value : otherwise;
  }

  /** A result set of rows held in memory, with the columns named and typed as given. */
  protected ResultSet rows(String[] names, int[] types, List<Object[]> rows) {
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      int size = types[i] == Types.VARCHAR ? 255 : (types[i] == Types.INTEGER ? 10 : (types[i] == Types.SMALLINT ? 5 : 1));
      columns[i] = new ColumnInfo(i, "", "", "", names[i], types[i], 0, size, 0, 0,
          false, false, false, true, true, false, false, SqlTypes.getTypeName(types[i]), null, (List<String>) null);
    }
    return new GoogleBigQueryResultSet(columns, rows, connection);
  }

  /** Sorts rows by the columns at the indexes given: nulls first, then ignoring case. */
  protected static void sort(List<Object[]> rows, final int... by) {
    Collections.sort(rows, new Comparator<Object[]>() {
      @Override
      public int compare(Object[] l, Object[] r) {
        for (int i : by) {
          Object a = l[i];
          Object b = r[i];
          int c;
          if (a == null || b == null) {
            c = a == null ? (b == null ? 0 : -1) : 1;
          } else if (a instanceof Number && b instanceof Number) {
            c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
          } else {
            c = a.toString().compareToIgnoreCase(b.toString());
          }
          if (c != 0) {
            return c;
          }
        }
        return 0;
      }
    });
  }

  private static final int S = Types.VARCHAR;
  private static final int I = Types.INTEGER;
  private static final int H = Types.SMALLINT;
  private static final int B = Types.BOOLEAN;

  // ------------------------------------------------------------------ catalogs, schemas, tables

  @Override
  public ResultSet getCatalogs() throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_catalogs")) {
      result.add(new Object[] { str(r, "CatalogName") });
    }
    sort(result, 0);
    return rows(new String[] { "TABLE_CAT" }, new int[] { S }, result);
  }

  @Override
  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_schemas", exact("CatalogName", catalog), like("SchemaName", schemaPattern))) {
      result.add(new Object[] { str(r, "SchemaName"), str(r, "CatalogName") });
    }
    sort(result, 1, 0);
    return rows(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { S, S }, result);
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (String type : new String[] { "SYSTEM TABLE", "TABLE", "VIEW" }) {
      result.add(new Object[] { type });
    }
    return rows(new String[] { "TABLE_TYPE" }, new int[] { S }, result);
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_tables", exact("CatalogName", catalog), like("SchemaName", schemaPattern),
        like("TableName", tableNamePattern))) {
      String type = str(r, "TableType");
      if (types != null) {
        boolean wanted = false;
        for (String t : types) {
          wanted |= t != null && t.equalsIgnoreCase(type);
        }
        if (!wanted) {
          continue;
        }
      }
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), str(r, "TableName"), type,
          str(r, "Description"), null, null, null, null, null });
    }
    sort(result, 3, 0, 1, 2);
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
        "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" },
        new int[] { S, S, S, S, S, S, S, S, S, S }, result);
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    List<Map<String, Object>> found = select("sys_tablecolumns", exact("CatalogName", catalog),
        like("SchemaName", schemaPattern), like("TableName", tableNamePattern), like("ColumnName", columnNamePattern));
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : found) {
      int type = intOr(num(r, "DataType"), SourceValidator.sqlType(str(r, "DataTypeName")));
      boolean nullable = flag(r, "IsNullable");
      Integer length = num(r, "Length", "ColumnSize");
      Integer size = SqlTypes.isNumeric(type) ? num(r, "NumericPrecision", "Precision") : length;
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), str(r, "TableName"), str(r, "ColumnName"),
          type, str(r, "DataTypeName"), size != null ? size : length, null, num(r, "NumericScale", "Scale"), 10,
          nullable ? columnNullable : columnNoNulls, str(r, "Description"), str(r, "Default", "ColumnDefault"), null,
          null, length, intOr(num(r, "Ordinal"), 0), nullable ? "YES" : "NO", null, null, null, null,
          flag(r, "IsAutoIncrement") ? "YES" : "NO", flag(r, "IsGeneratedColumn") ? "YES" : "NO" });
    }
    sort(result, 0, 1, 2, 16);
    // ORDINAL_POSITION counts from 1 in each table
    String table = null;
    int position = 0;
    for (Object[] row : result) {
      String key = row[0] + "." + row[1] + "." + row[2];
      position = key.equals(table) ? position + 1 : 1;
      table = key;
      row[16] = position;
    }
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
        "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
        "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
        "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" },
        new int[] { S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H, S, S }, result);
  }

  // ------------------------------------------------------------------ keys and indexes

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_tablecolumns", exact("CatalogName", catalog), exact("SchemaName", schema),
        exact("TableName", table))) {
      if (flag(r, "IsKey")) {
        result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), str(r, "TableName"),
            str(r, "ColumnName"), null, str(r, "PrimaryKeyName") });
      }
    }
    sort(result, 0, 1, 2);
    numberWithin(result, 4, 0, 1, 2);
    sort(result, 3);
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
        new int[] { S, S, S, S, H, S }, result);
  }

  /** Numbers the rows from 1 within each group of equal key columns (the rows being sorted by them). */
  private static void numberWithin(List<Object[]> rows, int target, int... key) {
    Object[] last = null;
    int n = 0;
    for (Object[] row : rows) {
      boolean same = last != null;
      for (int k : key) {
        same &= last != null && (row[k] == null ? last[k] == null : row[k].equals(last[k]));
      }
      n = same ? n + 1 : 1;
      row[target] = (short) n;
      last = row;
    }
  }

  /** Foreign key columns: those of the foreign table given, referencing the primary table given. */
  private ResultSet keys(String pkCatalog, String pkSchema, String pkTable, String fkCatalog, String fkSchema,
      String fkTable) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    // the columns of a table say which are foreign keys (sys_tablecolumns lists the columns of a table given)
    for (Map<String, Object> r : fkTable == null ? new ArrayList<Map<String, Object>>() : select("sys_tablecolumns", exact("CatalogName", fkCatalog),
        exact("SchemaName", fkSchema), exact("TableName", fkTable), exact("ReferencedCatalogName", pkCatalog),
        exact("ReferencedSchemaName", pkSchema), exact("ReferencedTableName", pkTable))) {
      if (flag(r, "IsForeignKey")) {
        result.add(new Object[] { str(r, "ReferencedCatalogName"), str(r, "ReferencedSchemaName"),
            str(r, "ReferencedTableName"), str(r, "ReferencedColumnName"), str(r, "CatalogName"), str(r, "SchemaName"),
            str(r, "TableName"), str(r, "ColumnName"), null, (short) importedKeyNoAction, (short) importedKeyNoAction,
            str(r, "ForeignKeyName"), str(r, "PrimaryKeyName"), (short) importedKeyNotDeferrable });
      }
    }
    sort(result, 0, 1, 2, 4, 5, 6, 11);
    numberWithin(result, 8, 0, 1, 2, 4, 5, 6, 11);
    return rows(new String[] { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
        "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
        "PK_NAME", "DEFERRABILITY" }, new int[] { S, S, S, S, S, S, S, S, H, H, H, S, S, H }, result);
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    return keys(null, null, null, catalog, schema, table);
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    return keys(catalog, schema, table, null, null, null);
  }

  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    return keys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
  }

  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_indexes", exact("CatalogName", catalog), exact("SchemaName", schema),
        exact("TableName", table))) {
      boolean isUnique = flag(r, "IsUnique");
      if (unique && !isUnique) {
        continue;
      }
      String order = str(r, "SortOrder");
      String ascOrDesc = order == null ? null : (order.toUpperCase(Locale.ROOT).startsWith("D") ? "D" : "A");
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), str(r, "TableName"), !isUnique, null,
          str(r, "IndexName"), (short) tableIndexOther, null, str(r, "ColumnName"), ascOrDesc, 0L, 0L, null });
    }
    sort(result, 3, 5);
    numberWithin(result, 7, 0, 1, 2, 5);
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER",
        "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES",
        "FILTER_CONDITION" }, new int[] { S, S, S, B, S, S, H, H, S, S, Types.BIGINT, Types.BIGINT, S }, result);
  }

  /** The primary key columns identify a row for the whole session. */
  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
      throws SQLException {
    List<String> keys = new ArrayList<String>();
    try (ResultSet pk = getPrimaryKeys(catalog, schema, table)) {
      while (pk.next()) {
        keys.add(pk.getString("COLUMN_NAME"));
      }
    }
    List<Object[]> result = new ArrayList<Object[]>();
    if (!keys.isEmpty()) {
      try (ResultSet cols = getColumns(catalog, schema == null ? null : schema.replace("%", "\\%"),
          table == null ? null : table.replace("%", "\\%"), null)) {
        while (cols.next()) {
          if (keys.contains(cols.getString("COLUMN_NAME"))
              && (nullable || cols.getInt("NULLABLE") != columnNullable)) {
            result.add(new Object[] { (short) bestRowSession, cols.getString("COLUMN_NAME"), cols.getInt("DATA_TYPE"),
                cols.getString("TYPE_NAME"), cols.getInt("COLUMN_SIZE"), null, (short) cols.getInt("DECIMAL_DIGITS"),
                (short) bestRowNotPseudo });
          }
        }
      }
    }
    return rows(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
        "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, new int[] { H, S, I, S, I, I, H, H }, result);
  }

  // ------------------------------------------------------------------ procedures and functions

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_procedures", exact("CatalogName", catalog), like("SchemaName", schemaPattern),
        like("ProcedureName", procedureNamePattern))) {
      String name = str(r, "ProcedureName");
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), name, null, null, null,
          str(r, "Description"), (short) procedureReturnsResult, name });
    }
    sort(result, 0, 1, 2);
    return rows(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "NUM_INPUT_PARAMS",
        "NUM_OUTPUT_PARAMS", "NUM_RESULT_SETS", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" },
        new int[] { S, S, S, I, I, I, S, H, S }, result);
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
      String columnNamePattern) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_procedureparameters", exact("CatalogName", catalog),
        like("SchemaName", schemaPattern), like("ProcedureName", procedureNamePattern),
        like("ParameterName", columnNamePattern))) {
      int type = intOr(num(r, "DataType"), Types.VARCHAR);
      Integer length = num(r, "Length");
      Integer precision = SqlTypes.isNumeric(type) ? num(r, "NumericPrecision") : length;
      boolean nullable = flag(r, "IsNullable");
      String name = str(r, "ProcedureName");
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), name, str(r, "ParameterName"),
          direction(str(r, "Direction")), type, str(r, "DataTypeName"),
          precision != null ? precision : length, length, num(r, "NumericScale") == null ? null
              : num(r, "NumericScale").shortValue(), (short) 10,
          (short) (nullable ? procedureNullable : procedureNoNulls), str(r, "Description"), str(r, "Default"), null,
          null, length, intOr(num(r, "Ordinal"), 0), nullable ? "YES" : "NO", name });
    }
    sort(result, 0, 1, 2, 17);
    numberWithin(result, 17, 0, 1, 2);
    for (Object[] row : result) {
      row[17] = ((Short) row[17]).intValue();
    }
    return rows(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
        "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
        "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" },
        new int[] { S, S, S, S, H, I, S, I, I, H, H, H, S, S, I, I, I, I, S, S }, result);
  }

  /** The parameter's direction as the operations name it (IN, OUT, INOUT, RESULT) as JDBC's column type. */
  private static short direction(String mode) {
    String m = mode == null ? "IN" : mode.toUpperCase(Locale.ROOT);
    return (short) (m.equals("OUT") ? procedureColumnOut : m.equals("INOUT") ? procedureColumnInOut
        : m.equals("RESULT") ? procedureColumnResult : procedureColumnIn);
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_functions", exact("CatalogName", catalog), like("SchemaName", schemaPattern),
        like("FunctionName", functionNamePattern))) {
      String name = str(r, "FunctionName");
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), name, str(r, "Description"),
          (short) functionResultUnknown, name });
    }
    sort(result, 0, 1, 2);
    return rows(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE",
        "SPECIFIC_NAME" }, new int[] { S, S, S, S, H, S }, result);
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
      String columnNamePattern) throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> r : select("sys_functionparameters", exact("CatalogName", catalog),
        like("SchemaName", schemaPattern), like("FunctionName", functionNamePattern),
        like("ColumnName", columnNamePattern))) {
      int type = intOr(num(r, "DataType"), Types.VARCHAR);
      Integer length = num(r, "Length");
      boolean nullable = flag(r, "IsNullable");
      String name = str(r, "FunctionName");
      result.add(new Object[] { str(r, "CatalogName"), str(r, "SchemaName"), name, str(r, "ColumnName"),
          (short) intOr(num(r, "Direction"), functionColumnIn), type, str(r, "DataTypeName"),
          SqlTypes.isNumeric(type) ? num(r, "NumericPrecision") : length, length,
          num(r, "NumericScale") == null ? null : num(r, "NumericScale").shortValue(), (short) 10,
          (short) (nullable ? functionNullable : functionNoNulls), str(r, "Description"), length,
          intOr(num(r, "Ordinal"), 0), nullable ? "YES" : "NO", name });
    }
    sort(result, 0, 1, 2, 14);
    return rows(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE",
        "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" },
        new int[] { S, S, S, S, H, I, S, I, I, H, H, H, S, I, I, S, S }, result);
  }

  // ------------------------------------------------------------------ types

  /**
   * The types of BigQueryTypeInfo. Its ColumnSpec rows hold the getTypeInfo columns in their order:
   * name, precision (DATA_TYPE), length (PRECISION), catalog and schema (literal prefix and suffix),
   * table (CREATE_PARAMS), displaySize (NULLABLE), autoIncrement (CASE_SENSITIVE), ordinal
   * (SEARCHABLE), caseSensitive (UNSIGNED_ATTRIBUTE), searchable (FIXED_PREC_SCALE), signed
   * (AUTO_INCREMENT), label (LOCAL_TYPE_NAME), maxValue and minValue (MINIMUM and MAXIMUM_SCALE),
   * typeCode (SQL_DATETIME_SUB), flags (NUM_PREC_RADIX).
   */
  @Override
  public ResultSet getTypeInfo() throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    ColumnSpec[] types = new BigQueryTypeInfo().getTypeInfos();
    if (types != null) {
      for (ColumnSpec t : types) {
        result.add(new Object[] { t.name, t.precision, t.length, t.catalog, t.schema, t.table, (short) t.displaySize,
            t.autoIncrement, (short) t.ordinal, t.caseSensitive, t.searchable, t.signed, t.label,
            t.maxValue == null ? null : t.maxValue.shortValue(), t.minValue == null ? null : t.minValue.shortValue(),
            null, t.typeCode, t.flags });
      }
    }
    sort(result, 1);
    return rows(new String[] { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX",
        "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
        "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
        "NUM_PREC_RADIX" }, new int[] { S, I, I, S, S, S, H, B, H, B, B, B, S, H, H, I, I, I }, result);
  }

  // ------------------------------------------------------------------ what Google BigQuery has none of

  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return rows(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
        "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, new int[] { H, S, I, S, I, I, H, H }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
        "IS_GRANTABLE" }, new int[] { S, S, S, S, S, S, S }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
      throws SQLException {
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE",
        "PRIVILEGE", "IS_GRANTABLE" }, new int[] { S, S, S, S, S, S, S, S }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
      throws SQLException {
    return rows(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS",
        "BASE_TYPE" }, new int[] { S, S, S, S, I, S, H }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    return rows(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM",
        "SUPERTYPE_NAME" }, new int[] { S, S, S, S, S, S }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" },
        new int[] { S, S, S, S }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
      String attributeNamePattern) throws SQLException {
    return rows(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME",
        "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE",
        "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA",
        "SCOPE_TABLE", "SOURCE_DATA_TYPE" },
        new int[] { S, S, S, S, I, S, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H }, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE",
        "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE" },
        new int[] { S, S, S, S, I, I, I, I, S, S, I, S }, new ArrayList<Object[]>());
  }

  /** The client info property the connection reads itself (setClientInfo). */
  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    List<Object[]> result = new ArrayList<Object[]>();
    result.add(new Object[] { "OEMKey", 0, null, "The OEM licence key." });
    return rows(new String[] { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" }, new int[] { S, I, S, S }, result);
  }

  // ------------------------------------------------------------------ what the driver's SQL supports

  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    return true;
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    return true;
  }

  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public String getSQLKeywords() throws SQLException {
    return "";
  }

  @Override
  public String getSearchStringEscape() throws SQLException {
    return "\\";
  }

  @Override
  public String getExtraNameCharacters() throws SQLException {
    return "";
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    return true;
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsConvert() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public String getSchemaTerm() throws SQLException {
    return "dataset";
  }

  @Override
  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  @Override
  public String getCatalogTerm() throws SQLException {
    return "project";
  }

  @Override
  public boolean isCatalogAtStart() throws SQLException {
    return true;
  }

  @Override
  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsUnion() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsUnionAll() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return true;
  }

  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnNameLength() throws SQLException {
    return 300;
  }

  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInTable() throws SQLException {
    return 10000;
  }

  @Override
  public int getMaxConnections() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCursorNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxIndexLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    return 1024;
  }

  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    return 256;
  }

  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    return 30;
  }

  @Override
  public int getMaxRowSize() throws SQLException {
    return 0;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return false;
  }

  @Override
  public int getMaxStatementLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxStatements() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    return 1024;
  }

  @Override
  public int getMaxTablesInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxUserNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return level == Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSavepoints() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }

  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return 2;
  }

  @Override
  public int getSQLStateType() throws SQLException {
    return sqlStateSQL;
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return false;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return false;
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return false;
  }

  @Override
  public String getURL() throws SQLException {
    return null;
  }

  @Override
  public String getUserName() throws SQLException {
    return connection.getSession().get("User");
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return connection.isReadOnly();
  }

  @Override
  public Connection getConnection() throws SQLException {
    return (Connection) connection;
  }

  /** The quote the provider sets for identifiers when it opens and closes them alike, else ". */
  @Override
  public String getIdentifierQuoteString() throws SQLException {
    Object open = connection.getSession().getParameter(ConnectionSetting.IdentifierOpenQuote);
    Object close = connection.getSession().getParameter(ConnectionSetting.IdentifierCloseQuote);
    return open instanceof String && open.equals(close) ? (String) open : "\"";
  }

  @Override
  public String getNumericFunctions() throws SQLException {
    return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
  }

  /** The provider's StringFunctions setting when it has one. */
  @Override
  public String getStringFunctions() throws SQLException {
    Object functions = connection.getSession().getParameter(ConnectionSetting.StringFunctions);
    if (functions instanceof String) {
      return (String) functions;
    }
    if (functions instanceof String[]) {
      return String.join(",", (String[]) functions);
    }
    return "ASCII,CHAR,CONCAT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPEAT,REPLACE,RIGHT,RTRIM,SPACE,SUBSTRING,UCASE";
  }

  @Override
  public String getSystemFunctions() throws SQLException {
    return "IFNULL";
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    return "CURDATE,CURTIME,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,WEEK,YEAR";
  }

  /** The major version of getDatabaseProductVersion (major.minor.build). */
  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    return versionPart(0);
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return versionPart(1);
  }

  private int versionPart(int index) throws SQLException {
    String[] parts = String.valueOf(getDatabaseProductVersion()).split("\\.");
    try {
      return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
    } catch (NumberFormatException e) {
      return 0;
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
