/*
 * Runs a DML insert. processRows turns the row cursor and target table into SQL with a
 * MySQL-dialect builder and stores the destination, query and standard-SQL interactive settings in
 * the session. It then submits a QueryJob through the service. The job id, location and
 * affected-row count are reported through the callback as an info message; without a callback only
 * a failure is thrown. When polling, the affected-row count is also published.
 */
package ZenteVan;

import java.util.Hashtable;
import java.util.Vector;

class DmlInsertExecutor extends AbstractQueryJob {
  private Command2 targetTable;
  private Hashtable<String, ColumnList2> connectionProperties;

  public DmlInsertExecutor(ExecutionContext4 session, InsertedRow controlRow,
      TableStore store, Command2 targetTable,
      Hashtable<String, ColumnList2> connectionProperties) {
    super(session, controlRow, store);
    this.targetTable = targetTable;
    this.connectionProperties = connectionProperties;
  }

  @Override
  public void processRows(ResultCursor cursor, int[] varWidth, ColumnMetadata2[] colInfo)
      throws SqlException {
    refreshLastResult();
    BigQueryWriter builder;
    try {
      builder = new BigQueryWriter(QueryBuilder.forDialect("MySQL"));
    } catch (Exception e) {
      throw ExceptionFactory.wrap((Throwable) e);
    }
    builder.setRowSource(cursor);
    builder.setTableInfos(connectionProperties);
    builder.setDefaultCatalog(session.getValue("DataProjectId"));
    builder.setDefaultSchema(session.getValue("DatasetId"));
    String query;
    try {
      builder.write(targetTable);
      query = builder.getSql();
    } catch (Exception ex) {
      throw ExceptionFactory.wrap((Throwable) ex);
    }
    // Errors the builder recorded during write are raised here, before any job is submitted.
    builder.throwPendingException();

    String tableName = targetTable.getTable().getName();
    session.setValue("DestinationTable", tableName);
    session.setValue("Query", query);
    session.setValue("useLegacySql", "false");
    session.setValue("priority", "INTERACTIVE");
    QueryJob request = new QueryJob();

    InsertedRow[] jobInfo;
    String errorMessage = null;
    String rowsAffected = "0";
    String jobId = null;
    String location = null;
    try {
      // The first result row carries the job reference and the second the affected-row count. With
      // fewer rows, jobId and location stay null and rowsAffected stays "0".
      jobInfo = service.fetchAll(request, session);
      if (jobInfo.length > 0) {
        jobId = jobInfo[0].getValue("jobReference_jobId");
        location = jobInfo[0].getValue("jobReference_location");
      }
      if (jobInfo.length > 1) {
        rowsAffected = jobInfo[1].getValue("affectedrows");
      }
    } catch (Exception ex) {
      // A failure is kept as a message so a callback can report it instead of it being thrown.
      errorMessage = StringUtil.errorMessage(ex);
    }

    boolean succeeded = errorMessage == null;
    if (callback != null) {
      Vector infomessage;
      if (succeeded) {
        infomessage = TableListing.successMessage("CREATED", rowsAffected);
      } else {
        infomessage = TableListing.failureMessage("Failed to insert rows using DML", errorMessage);
      }
      // jobId and location are appended even when they are null.
      infomessage.add(jobId);
      infomessage.add(location);

      try {
        callback.post(TableStore.INFO, infomessage);
      } catch (Exception ex) {
        throw ExceptionFactory.wrap((Throwable) ex);
      }
    } else if (!succeeded) {
      throw ExceptionFactory.wrap(new ErrorInfo2("Could not process bulk insert request: " + errorMessage));
    }

    if (polling) {
      service.setText("@affectedrows", rowsAffected);
      service.flush();
    }
  }
}
