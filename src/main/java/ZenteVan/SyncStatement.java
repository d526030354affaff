/*
 * Runs an updategram. The query text is parsed into sync blocks; a block with one element runs as
 * a single SQL statement, and a block with several goes through a batch writer made from its first
 * element's table. Errors are collected per block, tagged with the block's 1-based number, and
 * thrown together at the end, so one failing block does not stop later ones. With no errors, it
 * returns a result carrying the summed affected row count. More than one block runs only when the
 * enablemultiplesyncs property allows it.
 */
package ZenteVan;

import java.util.List;

class SyncStatement extends BaseTask {

  @Override
  protected void initialize() throws Exception {
    // NOP
  }

  @Override
  protected StatementResult postProcess(StatementResult input) throws Exception {
    return input;
  }

  @Override
  public StatementResult execute() throws Exception {
    StringBuilder sb = new StringBuilder();
    // 1-based block number used in error messages; it goes up after every block, failed or not.
    int syncIndex = 1;
    int affectedRows = 0;
    BatchWriter writer = null;
    SyncQuery query =
        statement.getQuery();
    UpdategramParser parser = new UpdategramParser(query.getText());
    SyncBlock[] syncs = parser.getSyncs();
    // The check runs before any block executes, so nothing is written when it fails.
    if (syncs.length > 1
        && !isMultipleSyncsEnabled()) {
      throw ErrorBuilder.create(
          ErrorCategory.STMT,
          "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");
    }
    TypeHandler converter = connection.getTypeHandler();
    for (SyncBlock sync : syncs) {
      try {
        if (sync.size() == 1) {
          // a single element runs as one SQL statement
          SyncElement dml = sync.get(0);
          String sql =
              dml.toSql(QueryBuilder.forDialect(getContext()
                  .getDialect()));
          List<SyncParameter> args = dml.parameters;
          // parameters is the inherited list; clearing it keeps values from the previous element
          // or block out of this one.
          parameters.clear();
          for (SyncParameter value : args) {
            // Each value is converted to the SQL type mapped from its declared type before it is
            // bound under its name.
            int type =
                ValueFormatter.toSqlType(value.type);
            Object parameterValue = converter.convert(value.value,
                type, 0);
            parameters.add(new Parameter(
                value.name, parameterValue));
          }
          StatementResult result = null;
          try {
            result = runStatement(sql, parameters);
            // Only positive update counts are added, so a count of 0 or -1 leaves the total
            // unchanged.
            if (result.getUpdateCount() > 0) {
              affectedRows += result.getUpdateCount();
            }
          } finally {
            // The result is closed even when reading the update count throws.
            if (result != null) {
              result.close();
            }
          }
        } else {
          // several elements go through the batch writer
          for (int i = 0; i < sync.size(); i++) {
            QuerySource source = QuerySource.parse(sync.get(i).getSource());
            // Only the first element creates the writer, so later elements in the block reuse it
            // whatever table their source names.
            if (writer == null) {
              writer = connection.createWriter(source.getTable());
            }
            List<SyncParameter> args = sync.get(i).parameters;
            parameters.clear();
            for (SyncParameter value : args) {
              int type =
                  ValueFormatter.toSqlType(value.type);
              Object parameterValue = converter.convert(value.value,
                  type, 0);
              parameters.add(new Parameter(
                  value.name, parameterValue));
            }
            writer.write(null, source, parameters);
          }
        }
      } catch (Exception ex) {
        // Messages are joined with the line.separator system property, with "\r\n" passed as the
        // second argument.
        if (sb.length() > 0) {
          sb.append(StringUtil.getSystemProperty("line.separator",
              "\r\n"));
        }
        sb.append("Sync[" + syncIndex + "]: "
            + StringUtil.getMessage(ex));
      }
      // Writer results are read after the block even when it threw, so counts the writer already
      // holds are still added. Each row reports either its count or its own error message.
      if (writer != null) {
        int[] writtenRows = writer.getUpdateCounts();
        if (writtenRows != null) {
          for (int i = 0; i < writtenRows.length; i++) {
            Exception ex = writer.getError(i);
            if (ex == null) {
              affectedRows += writtenRows[i];
            } else {
              if (sb.length() > 0) {
                sb.append(StringUtil.getSystemProperty(
                    "line.separator", "\r\n"));
              }
              sb.append("Sync[" + syncIndex + "]: "
                  + StringUtil.getMessage(ex));
            }
          }
        }
        // Cleared so the next block creates its own writer.
        writer = null;
      }
      ++syncIndex;
    }
    // Any collected message fails the whole statement, even when other blocks added rows.
    if (sb.length() > 0) {
      throw ErrorBuilder.createFormatted(ErrorCategory.STMT,
          "Updategrams error: {0}", new Object[]{sb.toString()});
    }
    return new TaskRunner(connection, null).setAffectedRows(affectedRows)
        .build();
  }

  private StatementResult runStatement(String sql,
      QuerySettings parameters) throws Exception {
    return new TaskBuilder().create(connection, 1, sql)
        .execute(parameters);
  }

  private Boolean isMultipleSyncsEnabled()
      throws SqlException {
    String enableMultipleSyncs =
        connection.getProperty("enablemultiplesyncs");
    // A missing or empty property allows multiple syncs; otherwise toBoolean decides, with false
    // as its second argument.
    return enableMultipleSyncs != null
        && enableMultipleSyncs.length() > 0
            ? StringUtil.toBoolean(enableMultipleSyncs,
                false)
            : true;
  }
}
