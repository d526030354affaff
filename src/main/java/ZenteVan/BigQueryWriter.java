/*
 * Turns parsed statements into BigQuery SQL text on top of StandardSqlBuilder, changing the output
 * for INSERT, UPSERT, MERGE, UPDATE, DELETE, subqueries and ALTER TABLE. write() sets up state for
 * each statement: a true condition for DELETE or UPDATE without one, and a ValueListWriter for
 * insert-like statements. It does this before the base class calls back into the format overrides.
 * Just before a value is written, the matching column's metadata goes into columnMetadata;
 * writeStringLiteral uses it to cast or reshape that one literal, then clears it. Errors raised
 * inside methods that return strings are held in pendingException and rethrown only when
 * throwPendingException is called after writing.
 */
package ZenteVan;

class BigQueryWriter extends StandardSqlBuilder
{
  /**
   * Cursor that supplies rows to formatUpsertValues when the statement has a SELECT source; while
   * it is null, that path is skipped.
   */
  private ResultCursor rowSource;
  
  /**
   * Collects column name and value pairs for the current row. Only write() creates it, and only
   * for INSERT, UPSERT and MERGE, so the value-list and field methods depend on write() having run
   * for one of those types.
   */
  private ValueListWriter valuesWriter;
  /**
   * Metadata of the column whose value is written next. It is set just before a value is written
   * and cleared by writeStringLiteral, so it describes one literal at most.
   */
  private ColumnMetadata2 columnMetadata;
  /**
   * Holds an error from a formatting step whose signature does not let it throw the error
   * directly.
   */
  private SqlException pendingException = null;

  public void setRowSource(ResultCursor source)
  {
    rowSource = source;
  }

  /**
   * Rethrows the held error and does nothing when none was recorded.
   */
  public void throwPendingException() throws SqlException
  {
    if (pendingException != null)
    {
      throw pendingException;
    }
  }

  public BigQueryWriter(QueryBuilder settings)
  {
    super(settings);
  }

  /**
   * The condition rewrite must happen before super.write so the base class sees a WHERE clause;
   * writeComparison prints the TrueLiteral as the text true.
   */
  @Override
  public void write(Command2 command) throws Exception
  {
    // Statements without a condition get an explicit "true" condition
    if ((command instanceof StatementBase) && (((StatementBase) command).getCondition() == null) && ((command.getType() == StatementType.DELETE) || (command.getType() == StatementType.UPDATE)))
    {
      ((StatementBase) command).setWhere(new TrueLiteral());
    }

    // A new ValueListWriter is made for each such statement from the metadata of this command's
    // table.
    if ((command.getType() == StatementType.INSERT) || (command.getType() == StatementType.UPSERT) || (command.getType() == StatementType.MERGE))
    {
      valuesWriter = new ValueListWriter(getTableMetadata(command.getTable()));
    }

    super.write(command);
  }

  /**
   * Only checks that the trimmed text parses as one JSON value; the parse result is discarded, and
   * a failure becomes a SqlException that names the value.
   */
  private void parseAggregate(String value) throws SqlException
  {
    value = value.trim();

    try
    {
      // the whole value must be one JSON value
      JsonValueReader.parse(value);
    }
    catch (SqlException ex)
    {
      throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "Could not parse aggregate " + value + " as JSON value"));
    }
  }

  /**
   * Picks a BigQuery form for a literal from the current column's metadata. The result is a typed
   * literal, a CAST, FROM_BASE64 or PARSE_JSON call, or null for REPEATED columns. Type-code
   * checks come before the dataType flags, so a column matching one of those codes never reaches
   * the INTERVAL, RANGE or JSON cases.
   */
  private Expression2 convertValueType(Literal literal) throws SqlException
  {
    // Convert to a literal where the literal type can be set correctly
    LiteralValue type = literal.getType();
    // -99 matches none of the java.sql.Types codes tested below, and without metadata every flag
    // stays false, so the string case at the end is chosen.
    int columnType = -99;
    boolean usesTimestamp = false;
    boolean isRepeated = false;
    boolean isJSON = false;
    boolean isInterval = false;
    boolean isRange = false;

    if (columnMetadata != null)
    {
      // The value compared with the java.sql.Types constants below is the one returned by
      // getColumnSize.
      columnType = columnMetadata.getColumnSize();
      usesTimestamp = StringUtil.toBoolean(columnMetadata.getProperty("other:timestamp"), false);
      isRepeated = StringUtil.textEquals(columnMetadata.getProperty("other:mode"), "REPEATED");
      isJSON = StringUtil.textEquals(columnMetadata.getProperty("other:dataType"), "JSON");
      isInterval = StringUtil.textEquals(columnMetadata.getProperty("other:dataType"), "INTERVAL");
      isRange = StringUtil.textEquals(columnMetadata.getProperty("other:dataType"), "RANGE");
    }

    // NULL literals are returned unchanged before any type handling, so a NULL is never cast or
    // reformatted.
    if (type.getValueType() == ValueKind.NULL)
    {
      return literal;
    }
    else if ((columnType == java.sql.Types.INTEGER)
      || (columnType == java.sql.Types.BIGINT)
      || (columnType == java.sql.Types.SMALLINT)
      || (columnType == java.sql.Types.TINYINT)
      || (columnType == java.sql.Types.DOUBLE)
      || (columnType == java.sql.Types.FLOAT)
      || (columnType == java.sql.Types.DECIMAL)
      || (columnType == java.sql.Types.NUMERIC))
    {
      // Numeric column
      return new Literal(new LiteralValue(ValueKind.NUMBER, type.getString("")));
    }
    else if (columnType == java.sql.Types.BOOLEAN)
    {
      // Boolean column
      return new Literal(new LiteralValue(ValueKind.BOOLEAN, type.getString("")));
    }
    else if (columnType == java.sql.Types.TIMESTAMP)
    {
      // Timestamp column
      DateTimeValue literalValue = DateTimeValue.parse(type.getString(""));
      // When the other:timestamp property is true, the zone suffix is kept after the microseconds;
      // otherwise only the microseconds are printed.
      String format = usesTimestamp ? "yyyy-MM-dd HH:mm:ss.ffffffzzz" : "yyyy-MM-dd HH:mm:ss.ffffff";
      return new Literal(new LiteralValue(ValueKind.DATETIME, literalValue.format(format)));
    }
    else if (columnType == java.sql.Types.DATE)
    {
      return new Literal(new LiteralValue(ValueKind.DATETIME, DateTimeValue.parse(type.getString("")).format("yyyy-MM-dd")));
    }
    else if (columnType == java.sql.Types.TIME)
    {
      TimeValue tv = TimeValue.parse(type.getString(""));
      // The time is placed on January 1 of year 1 only so DateTimeValue's formatting can be
      // reused; the date part is not printed.
      return new Literal(new LiteralValue(ValueKind.DATETIME, new DateTimeValue(1, 1, 1, tv.getHour(), tv.getMinute(), tv.getSecond(), tv.getFraction()).format("HH:mm:ss.ffffff")));
    }
    else if (columnType == java.sql.Types.BINARY)
    {
      // The text is passed to FROM_BASE64, so binary column values are expected as base64 strings.
      ExpressionList args = new ExpressionList();
      args.add(new Literal(new LiteralValue(ValueKind.STRING, type.getString(""))));
      return new FunctionCall("FROM_BASE64", args);
    }
    else if (isInterval)
    {
      // Builds a CAST call whose two arguments are the value text and the type name INTERVAL.
      ExpressionList args = new ExpressionList();
      args.add(new Literal(new LiteralValue(ValueKind.STRING, type.getString(""))));
      args.add(new Literal(new LiteralValue(ValueKind.STRING, "INTERVAL")));
      return new FunctionCall("CAST", args);
    }
    else if (isRange)
    {
      // The range text is split into two bounds and rebuilt as a half-open string. For example,
      // bounds a and b with other:rangetype DATE give '[a, b)' cast to RANGE_DATE.
      ExpressionList args = new ExpressionList();
      String rangeType = "RANGE_" + columnMetadata.getProperty("other:rangetype");
      String[] rangeBounds = TemporalFormat.splitRange(type.getString(""));
      args.add(new Literal(new LiteralValue(ValueKind.STRING, "[" + rangeBounds[0] + ", " + rangeBounds[1]
        + ")")));
      args.add(new Literal(new LiteralValue(ValueKind.STRING, rangeType)));
      return new FunctionCall("CAST", args);
    }
    else if (isRepeated)
      {
      // Repeated values are only validated as JSON and written as they are
      parseAggregate(type.getString(""));
      // Null tells writeStringLiteral to emit the value's text as it is, without passing it to the
      // base literal writer.
      return null;
    }
    else if (isJSON)
    {
      ExpressionList args = new ExpressionList();
      args.add(new Literal(new LiteralValue(ValueKind.STRING, type.getString(""))));
      return new FunctionCall("PARSE_JSON", args);
    }
    else
    {
      // Any other column is written as a string literal.
      return new Literal(new LiteralValue(ValueKind.STRING, type.getString("")));
    }
  }


  @Override
  public String writeStringLiteral(Literal literal)
  {
    // Conversion is applied only when a column is known and the literal is constant. A converted
    // Literal continues to the base writer below; a converted call is written as an expression.
    if ((columnMetadata != null) && literal.isConstant())
    {
      try
      {
        Expression2 converted = convertValueType(literal);

        if (converted == null)
        {
          return literal.getType().getString("");
        }

        if (converted instanceof Literal)
        {
          literal = ((Literal)converted);
        }
        else
        {
          // columnMetadata is cleared before the call is written. Literal arguments inside the
          // call are then not typed against the column again if writeStringLiteral writes them.
          try
          {
            //Just to be safe
            columnMetadata = null;
            return writeExpression(converted);
          }
          catch (SqlException sqlException)
          {
            // This method cannot throw checked exceptions, so the error is stored and an empty
            // string returned; the caller gets the error through throwPendingException.
            pendingException = sqlException;
            return "";
          }
          catch (Exception ex)
          {
            pendingException = ExceptionFactory.wrap(ex);
            return "";
          }
        }
      }
      catch (SqlException sqlException)
      {
        // Only the first error is kept, and the original literal is still written unchanged by the
        // base writer.
        if (pendingException == null)
        {
          pendingException = sqlException;
        }
        // Kept for throwPendingException
      }
    }
        
    // Cleared on every path that reaches here, so the next literal does not inherit this column's
    // type.
    columnMetadata = null;
    
    return super.writeStringLiteral(literal);
  }

  @Override
  public String formatValueList(ExpressionList<BaseExpression> values) throws Exception
  {
    // Column metadata is looked up by the lower-cased qualified table name, the same key the other
    // methods here use for tableInfos.
    String tableName = command.getTable().getQualifiedName().toLowerCase();
    ColumnList2 cols = this.tableInfos.get(tableName);      
    StringBuilder result = new StringBuilder();
    // Cleared so pairs from an earlier row or statement are not carried into this list.
    valuesWriter.clear();

    for (BaseExpression expression : values)
    {
      Expression2 exp = expression.getExpression();

      // Only literal values get column metadata; other expressions are written without type
      // conversion.
      if ((cols != null) && exp instanceof Literal)
      {
        columnMetadata = cols.getColumnByName(expression.getName());
      }
      else
      {
        columnMetadata = null;
      }

      // Each value is turned into text here and stored under its column name, and writeValues lays
      // the pairs out afterwards.
      valuesWriter.add(expression.getName(), writeExpression(expression.getExpression()));
    }

    valuesWriter.writeValues(result);      
    return result.toString();
  }

  @Override
  public String writeColumnList(ExpressionList<BaseExpression> fields) throws Exception
  {
    // MERGE column lists come from valuesWriter so they match the layout of the values it writes.
    if (command.getType() != StatementType.MERGE)
    {
      return super.writeColumnList(fields);
    }
    else
    {
      StringBuilder sb = new StringBuilder();
      valuesWriter.writeFields(fields, sb);
      return sb.toString();
    }
  }

  @Override
  public String formatInsertValues(ExpressionList<BaseExpression> fields) throws Exception
  {
    // A null list is treated as an empty one, which sends it down the implicit-column path.
    if (fields == null)
    {
      fields = new ExpressionList();
    }

    StatementBase prepared = command;

    if (fields.size() == 0)
    {
      // No column list given: use all of the table's columns except the partition columns
      String tableName = command.getTable().getQualifiedName();
      ColumnList2 cols = this.tableInfos.get(tableName.toLowerCase());
      java.util.List<ExpressionList<Expression2>> values = prepared.getRows();
      // Only the first row's values are paired with columns. No rows, or an empty first row,
      // leaves valueArray null, so only column names are added.
      Expression2[] valueArray = values.size() > 0 ? values.get(0).toArray(new Expression2[0]) : null;

      if ((valueArray != null) && (valueArray.length == 0))
      {
        valueArray = null;
      }

      int count = 0;

      // Columns whose names start with _PARTITION are skipped and the rest matched to values by
      // position. Example: columns a, _PARTITIONTIME, b with values (1, 2) give a=1 and b=2 with
      // count 2; values (1, 2, 3) make the check below throw "Expected 2 INSERT values but got 3".
      for (int i = 0; i < cols.getCount(); i++)
      {
        String colName = cols.getColumnName(i);

        if (!colName.startsWith("_PARTITION"))
        {
          ++count;

          if (valueArray == null)
          {
            fields.add(new ColumnExpression(colName));
          }
          else if ((count - 1) < valueArray.length)
          {
            fields.add(new ColumnExpression(colName, valueArray[count - 1]));
          }
        }
      }

      if ((valueArray != null) && (valueArray.length != count))
      {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "Expected " + count + " INSERT values but got " + valueArray.length));
      }
    }

    // INSERT and UPSERT use valuesWriter's field layout; MERGE and other types use the base
    // format.
    if ((command.getType() == StatementType.INSERT) || (command.getType() == StatementType.UPSERT))
    {
      StringBuilder sb = new StringBuilder();
      valuesWriter.writeFields(fields, sb);
      return sb.toString();
    }
    else
    {
      return super.formatInsertValues(fields);
    }
  }

  @Override
  public String formatUpdateAssignments(ExpressionList<BaseExpression> assignments) throws Exception
  {
    StatementBase updateCmd = null;
    StatementBase upsertCmd = null;
    String tableName = null;
    ColumnList2 cols = null;
    
    // Both branches read the same fields from command. tableName holds the table's alias, not its
    // qualified name.
    if (command.getType() == StatementType.UPDATE)
    {
      updateCmd = command;
      tableName = updateCmd.getTable().getAlias();
      cols = this.tableInfos.get(updateCmd.getTable().getQualifiedName().toLowerCase());
    }
    else
    {
      upsertCmd = command;
      tableName = upsertCmd.getTable().getAlias();
      cols = this.tableInfos.get(upsertCmd.getTable().getQualifiedName().toLowerCase());
    }
            
    StringBuilder sb = new StringBuilder();
    int count = 0;

    for (BaseExpression expression : assignments)
    {
      if (count > 0)
      {
        sb.append(", ");
      }
            
      Expression2 exp = expression.getExpression();

      // The metadata lets writeStringLiteral type this assignment's value when the value is
      // written.
      if (cols != null)
      {
        columnMetadata = cols.getColumnByName(expression.getName());
      }
      
      // An assignment whose name equals the alias is written as `alias`.`name`; all others are
      // written as `name` alone.
      if (StringUtil.textEquals(expression.getName(), tableName))
      {
        sb.append("`");
        sb.append(tableName);
        sb.append("`.");
      }

      sb.append("`");
      sb.append(expression.getName());
      sb.append("` = ");

      // Constant values are written as plain literals (what has no value of its own, a parameter marker or an expression, as it is)
      if (exp.isConstant() && !exp.getValue().isEmpty())
      {
        LiteralValue type = exp.getValue();
        exp = new Literal(type);
      }

      // Assignments are joined as "`a` = …, `b` = …" in list order.
      sb.append(writeExpression(exp));
      ++count;
    }

    return sb.toString();
  }

  @Override
  public String formatUpsertValues()
  {
    StatementBase upsertCmd = command;
    // Calling next() in this test moves to the first row, so the do-while handles the current row
    // before it advances. An empty cursor or a statement without SELECT leaves only the base
    // output.
    boolean insertFromResults = (rowSource != null) && rowSource.next() && (upsertCmd.getSelect() != null);

    if (insertFromResults)
    {
      // Target columns and SELECT columns are paired by position, and each value is found in the
      // cursor by the SELECT column's name.
      ExpressionList columns = upsertCmd.getColumns();
      ExpressionList selectedColumns = upsertCmd.getSelect().getColumns();
      String tableName = upsertCmd.getTable().getQualifiedName().toLowerCase();
      ColumnList2 cols = this.tableInfos.get(tableName);

      // The buffer is reused between calls and emptied so rows from an earlier call are not
      // repeated.
      if (valuesBuffer == null)
      {
        valuesBuffer = new StringBuilder();
      }
      else
      {
        valuesBuffer.setLength(0);
      }

      boolean addsDelimiter = false;
      
      do
      {
        if (addsDelimiter)
        {
          valuesBuffer.append(", ");
        }
        else
        {
          addsDelimiter = true;
        }
        
        valuesWriter.clear();

        for (int i = 0; i < columns.size(); i++)
        {
          BaseExpression colDef = (BaseExpression)columns.get(i);
          BaseExpression selectedCol = (BaseExpression)selectedColumns.get(i);

          Literal val = null;
          int colIdx = rowSource.findColumn(selectedCol.getName());
          
          try
          {
            columnMetadata = cols.getColumnByName(colDef.getName());
            String strValue;

            // Binary columns are read through readBlobAsString; other columns are read as strings
            // only when the cursor reports the value as set.
            if (columnMetadata.getColumnSize() == java.sql.Types.BINARY)
            {
              strValue = AbstractQueryJob.readBlobAsString(rowSource, colIdx);
            }
            else
            {
              strValue = rowSource.isSet(colIdx) ? rowSource.getString(colIdx) : null;
            }
            
            if (strValue == null)
            {
              val = new Literal(ValueKind.NULL, null);
            }
            else
            {
              // The type is taken from the column metadata when the value is written
              val = new Literal(ValueKind.UNKNOWN, strValue);
            }
          }
          catch (SqlException ex)
          {
            // A value that cannot be read is written as NULL instead of stopping the upsert.
            val = new Literal(ValueKind.NULL, null);
          }

          try
          {
            // writeStringLiteral types this UNKNOWN-kind text using the columnMetadata assigned
            // above.
            valuesWriter.add(colDef.getName(), writeStringLiteral(val));
          }
          catch (SqlException sqlException)
          {
            pendingException = sqlException;
            return "";
          }
        }

        try
        {
          // Each row is wrapped in parentheses and rows are separated by ", ", so two rows give
          // "(…), (…)".
          valuesBuffer.append("(");
          valuesWriter.writeValues(valuesBuffer);
          valuesBuffer.append(")");
        }
        catch (SqlException sqlException)
        {
          pendingException = sqlException;
          return "";
        }
      } while (rowSource.next());

      // The statement text built so far is discarded before the base method runs.
      sql.setLength(0);            
    }
    
    return super.formatUpsertValues();
  }

  @Override
  public String formatSubquery()
  {
    StatementBase subquery = command;

    try
    {
      // The subquery is written by a separate writer that copies this writer's settings
      StandardSqlBuilder subqueryWriter = new StandardSqlBuilder(baseSettings);
      subqueryWriter.copySettingsFrom(this);
      // The subquery writer is marked as a subquery and given only the SELECT part of the command.
      subqueryWriter.isSubquery = true;
      subqueryWriter.write(subquery.getSelect());
      // This writer's SQL text is replaced with the subquery writer's output.
      sql.setLength(0);
      sql.append(subqueryWriter.getSql());      
    }
    catch (SqlException ex)
    {
      // Only the first error is kept, and the base method still runs after a failure.
      if (pendingException == null)
      {
        pendingException = ex;
      }
    }
    catch (Exception genericEx)
    {
      if (pendingException == null)
      {
        pendingException = ExceptionFactory.wrap(genericEx);
      }
    }

    return super.formatSubquery();
  }
  
    @Override
    public String formatAlterTable() throws Exception
    {
        StatementBase alterTable = command;

        AbstractOperation operation = alterTable.getOperation();
        ConnectionHandle2 table = alterTable.getTable();

        StringBuilder result = new StringBuilder();

        result.append("ALTER TABLE ");

        // IF EXISTS is accepted only when canAlterInPlace allows it, that is, for operations other
        // than ADD COLUMN and DROP COLUMN.
        if (alterTable.hasIfExists())
        {
            if (!canAlterInPlace(alterTable, operation))
            {
                throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "ALTER TABLE IF EXISTS not supported with ADD COLUMN or DROP COLUMN"));
            }

            result.append(" IF EXISTS ");
        }

        result.append(writeTableName(table));

        switch (operation.getNode())
        {
            case RENAME_TABLE:
                {
                    // Missing parts of the old name fall back to the connection defaults, and
                    // missing parts of the new name fall back to the old name's. For example,
                    // renaming p.d1.t to d2.t2 compares dataset d1 with d2 and throws.
                    String catalog = StringUtil.defaultIfEmpty(table.getCatalog(), defaultCatalog);
                    String schema = StringUtil.defaultIfEmpty(table.getSchema(), defaultSchema);
                    ConnectionHandle2 newName = alterTable.getNewTable();
                    String newCatalog = StringUtil.defaultIfEmpty(newName.getCatalog(), catalog);
                    String newSchema = StringUtil.defaultIfEmpty(newName.getSchema(), schema);

                    if (!StringUtil.isNullOrEmpty(catalog)
                        && !StringUtil.isNullOrEmpty(newCatalog)
                        && !catalog.equals(newCatalog))
                    {
                        throw ExceptionFactory.fromError(new ErrorInfo2("BigQuery does not support renaming tables across projects"));
                    }
                    else if (!StringUtil.isNullOrEmpty(schema)
                        && !StringUtil.isNullOrEmpty(newSchema)
                        && !schema.equals(newSchema))
                    {
                        throw ExceptionFactory.fromError(new ErrorInfo2("BigQuery does not support renaming tables across datasets"));
                    }

                    // Only the bare new table name is written, since the checks above keep the
                    // project and dataset the same.
                    result.append(" RENAME TO `").append(newName.getName()).append("`");
                }
                break;

            case DROP_COLUMN:
                {
                    ExpressionList dropList = operation.getChildren();

                    for (int i = 0; i < dropList.size(); i++)
                    {
                        if (i > 0)
                        {
                            result.append(",");
                        }

                        result.append(" DROP COLUMN ");

                        // When isDeterministic() returns true, IF EXISTS is added for drops,
                        // renames and alters; ADD COLUMN uses isOptional() for IF NOT EXISTS.
                        if (operation.isDeterministic())
                        {
                            result.append(" IF EXISTS ");
                        }

                        ColumnDefinition drop = (ColumnDefinition)dropList.get(i);
                        result.append("`").append(drop.name).append("` ");
                    }
                }
                break;

            case RENAME_COLUMN:
                {
                    ExpressionList renameList = operation.getChildren();
                    ColumnDefinition oldName = (ColumnDefinition)renameList.get(0);
                    ColumnDefinition newName = (ColumnDefinition)renameList.get(1);
                    
                    result.append(" RENAME COLUMN ");
                    
                    if (operation.isDeterministic())
                    {
                        result.append(" IF EXISTS ");
                    }
                    
                    result.append("`").append(oldName.getName()).append("`");
                    result.append(" TO ");
                    result.append("`").append(newName.getName()).append("`");
                }
                break;

            case ALTER_COLUMN:
                {
                    ExpressionList alterList = operation.getChildren();

                    for (int i = 0; i < alterList.size(); i++)
                    {
                        if (i > 0)
                        {
                            result.append(",");
                        }

                        result.append(" ALTER COLUMN ");

                        if (operation.isDeterministic())
                        {
                            result.append(" IF EXISTS ");
                        }

                        ColumnDefinition alter = (ColumnDefinition)alterList.get(i);
                        // BigQueryTypeParser maps the column definition to the type name, size,
                        // precision and scale that appendColumnType prints.
                        ColumnMetadata type = BigQueryTypeParser.mapColumnType(alter);
                        result.append("`").append(alter.name).append("` ");
                        result.append(" SET DATA TYPE ");
                        appendColumnType(type, result);
                    }
                }
                break;

            case ADD_COLUMN:
                {
                    ExpressionList addList = operation.getChildren();

                    for (int i = 0; i < addList.size(); i++)
                    {
                        if (i > 0)
                        {
                            result.append(",");
                        }

                        result.append(" ADD COLUMN ");

                        if (operation.isOptional())
                        {
                            result.append(" IF NOT EXISTS ");
                        }

                        ColumnDefinition add = (ColumnDefinition)addList.get(i);
                        ColumnMetadata type = BigQueryTypeParser.mapColumnType(add);
                        result.append("`").append(add.name).append("` ");
                        appendColumnType(type, result);
                    }
                }
                break;

            default:
                // Any other operation node ends the build with a SqlException that names the node.
                throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220, "Unsupported ALTER TABLE action: " + operation.getNode()));
        }

        return result.toString();
    }

    /**
     * A size takes priority over precision, and a scale is printed only together with a precision.
     * For example, NUMERIC with precision 10 and scale 2 prints NUMERIC(10, 2), and STRING with
     * size 50 prints STRING(50).
     */
    private void appendColumnType(ColumnMetadata type, StringBuilder result)
    {
        result.append(type.type);

        if (!StringUtil.isNullOrEmpty(type.size))
        {
            result.append("(").append(type.size).append(")");
        }
        else if (!StringUtil.isNullOrEmpty(type.precision))
        {
            result.append("(").append(type.precision);

            if (!StringUtil.isNullOrEmpty(type.scale))
            {
                result.append(", ").append(type.scale);
            }

            result.append(")");
        }
    }
  
    /**
     * Only the operation node decides the result; the statement argument is not read.
     */
    private boolean canAlterInPlace(StatementBase alterCmd, AbstractOperation operation)
    {
        OperationType node = operation.getNode();
        
        return ((node != OperationType.ADD_COLUMN)
            && (node != OperationType.DROP_COLUMN));
    }

  @Override
  public String writeComparison(Expression comparison) throws Exception
  {
    // TrueLiteral skips the base comparison writer and prints its fixed text.
    if (comparison instanceof TrueLiteral)
    {
      return ((TrueLiteral)comparison).literalText;
    }
    else
    {
      return super.writeComparison(comparison);
    }
  }

  // Condition that is always written as "true"
  class TrueLiteral extends Comparison
  {
    public String literalText = "true";

    public TrueLiteral()
    {
      // Built with null operands and operator NONE; it is only ever printed through literalText.
      super((Expression2) null, FilterOperator.NONE, (Expression2) null);
    }

    /**
     * Returning false keeps it out of constant-value handling such as the literal rewrap in
     * formatUpdateAssignments.
     */
    @Override
    public boolean isConstant()
    {
      return false;
    }

    @Override
    public LiteralValue getValue()
    {
      return null;
    }

    @Override
    public Object clone()
    {
      return null;
    }

    /**
     * Visitors see no operands in this condition.
     */
    @Override
    public void accept(ExpressionVisitor visitor)
            throws Exception
    {
    }
  }

}
