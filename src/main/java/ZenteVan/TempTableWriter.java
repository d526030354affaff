/*
 * Fills a temporary table with rows from INSERT-style column lists or from the results of a query.
 * initCodecs prepares a value codec per column. writeRows then turns each row's literals and bound
 * parameters into a record laid out by the table's column order and inserts it. insertFromQuery
 * runs a query and copies each result row by position, after expanding any wildcard into a
 * concrete column list. initCodecs has to be called before writeRows, since convertValue reads the
 * codec array it builds.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

class TempTableWriter {
  private final ConnectionSettings2 properties;
  private final TempTable tempTable;
  /**
   * One slot per column in the insert list; a null slot means that column's literal is converted
   * generically.
   */
  private TypedValueCodec[] codecs;
  private final Locale locale;
  
  public TempTableWriter(ConnectionSettings2 properties, TempTable tempTable) {
    this.properties = properties;
    this.tempTable = tempTable;
    locale = this.properties.getGlobalSettings().getLocale();
  }
  
  public void initCodecs(ExpressionList<ColumnExpression> columns, ColumnInfo[] columnInfos) throws SqlException {
    int size = columns.size();
    codecs = new TypedValueCodec[size];
    // With no column metadata the array stays all null, so every literal takes the generic
    // conversion path.
    if (columnInfos == null) return;
    
    TypeHandler stringHandler = properties.getTextSettings().createHandler();
    // All three handlers are strict and take their formats from the connection settings, so badly
    // formed literals are rejected rather than guessed at.
    stringHandler.setStrict(true);
    FormatSettings formats = properties.getFormats();
    stringHandler.setDefaultFormat(formats.defaultFormat);
    if (!StringUtil.isNullOrEmpty(formats.datePattern)) {
      stringHandler.setDatePattern(formats.datePattern);
    }
    if (!StringUtil.isNullOrEmpty(formats.timePattern)) {
      stringHandler.setTimePattern(formats.timePattern);
    }
    TypeHandler dateHandler = properties.getDateSettings().createHandler();
    dateHandler.setStrict(true);
    TypeHandler binaryHandler = properties.getBinarySettings().createHandler();
    binaryHandler.setStrict(true);
    
    ColumnList columnList = new ColumnList(columnInfos);
    for (int i = 0; i < size; i++) {
      ColumnExpression column = columns.get(i);
      // Codecs are only for string literals, not parameters, whose column exists in the metadata.
      if (column.isParameter() || !(column.getValueExpression().getValue() instanceof String)) continue;
      if (!columnList.hasColumnNamed(column.getName())) continue;
      ColumnInfo info = columnList.getColumnByName(column.getName());
      int type = info.getDataType();
      // java.sql.Types: DECIMAL, DOUBLE, FLOAT, TIMESTAMP, DATE, TIME
      if ((java.sql.Types.DECIMAL == type) || (java.sql.Types.DOUBLE == type) || (java.sql.Types.FLOAT == type) || (java.sql.Types.TIMESTAMP == type) || (java.sql.Types.DATE == type) || (java.sql.Types.TIME == type)) {
        // Only numeric, date and time target types get a codec; text and other types keep the
        // generic path.
        codecs[i] = new TypedValueCodec(stringHandler, dateHandler, binaryHandler, type, info.getCharOctetLength());
      }
    }
  }
  
  public int writeRows(ExpressionList<ColumnExpression> columns, ExpressionList<Expression2[]> rows, QuerySettings settings) throws Exception { 
    FormatSettings formats = properties.getFormats();
    int flags = BulkQueryUtil.getNullBehaviorFlags(properties, 1);
    int width = tempTable.getColumnCount();
    // The parameter cursor is not reset per row, so with one parameter column and two rows, the
    // first row binds parameter 0 and the second binds parameter 1.
    int parameterIndex = 0;
    for (Expression2[] values : rows) {
      Vector record = new Vector(width);
      // setSize fills the record with nulls, so table columns missing from the insert list stay
      // null.
      record.setSize(width);
      for (int col = 0; col < columns.size(); col++) {
        ColumnExpression column = columns.get(col);
        Object value;
        if (column.isParameter()) {
          if (parameterIndex >= settings.size()) throw ErrorBuilder.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", new Object[] { ((Literal)column.getLiteral()).getParameterName() });
          
          Parameter parameter = settings.get(parameterIndex++);
          if (parameter == null) throw ErrorBuilder.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", new Object[] { ((Literal)column.getLiteral()).getParameterName() });
          
          Object raw = parameter.getValue();
          // Stream parameters are passed through unconverted; all other values are converted with
          // the connection's formats and locale.
          if ((raw instanceof InputStream)) {
            value = raw;
          } else {
            value = LiteralValue.convert(raw, null, formats, locale);
          }
        } else {
          value = convertValue(values[col].getValue(), col);
        }
        
        int index = tempTable.indexOf(column.getName());
        // Columns that the temp table does not have are dropped silently instead of raising an
        // error.
        if (index != -1) {
          record.set(index, BulkQueryUtil.applyNullBehavior(value, flags));
        }
      }
      tempTable.insertRow(record);
    }
    
    // Returns the number of input rows, and each of them is inserted.
    return rows.size();
  }
  
  public int insertFromQuery(QueryExpression query, QuerySettings settings) throws Exception {
    RowSource rows = new TaskBuilder().create(properties, new SqlQuery(query)).execute(settings);
    int count = 0;
    while (rows.moveNext()) {
      // The column list is expanded again for every result row, and its size is checked against
      // the table width before any value is copied.
      ExpressionList columns = expandColumns(query);
      if (columns.size() != tempTable.getColumnCount()) {
        throw ErrorBuilder.create(ErrorCategory.STMT, "The query column count doesn't match the column count in the #TEMP table");
      }
      Vector record = new Vector(tempTable.getColumnCount());
      record.setSize(tempTable.getColumnCount());
      for (int col = 0; col < columns.size(); col++) {
        // Values are placed by position, not by name, so the query's column order must match the
        // table's.
        record.set(col, (String)rows.getValueAt(col, 12));
      }
      tempTable.insertRow(record);
      count++;
    }
    
    // An empty result inserts nothing and returns 0 without checking the column count.
    return count;
  }
  
  private String convertValue(LiteralValue value, int index) throws Exception {
    Object raw = value.getValue();
    if (value.getType() == ValueKind.NULL) {
      return null;
    } else if ((raw instanceof String) && (codecs[index] != null)) {
      if (value.getType() == ValueKind.NUMBER) {
        return codecs[index].normalize((String)raw);
      }
      return codecs[index].normalizeAlt((String)raw);
    }
    return value.toValue(null, locale);
  }
  
  private ExpressionList expandColumns(QueryExpression query) throws Exception {
    ExpressionList result = new ExpressionList();
    ExpressionList expressions = query.getExpressions();
    for (int i = 0; i < expressions.size(); i++) {
      ColumnExpression expression = (ColumnExpression)expressions.get(i);
      if ((expression.isWildcard())) {
        ColumnInfo[] infos;
        // A wildcard over the temp table itself expands to the temp table's columns, and any other
        // source expands to the catalog columns of the query's table.
        if (ConditionBuilder.isTempTable(query.getFromSource())) {
          infos = tempTable.getColumns();
        } else {
          Database database = query.getDatabase();
          infos = properties.getColumns(database.getCatalog(), database.getSchema(), database.getTable());
        }
        for (ColumnInfo info : infos) {
          result.add(new ColumnRef(info.getColumnName()));
        }
      } else {
        result.add(expression);
      }
    }
    
    return result;
  }
}
