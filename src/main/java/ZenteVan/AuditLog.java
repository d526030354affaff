/*
 * Records job launches in a temporary audit table when the mode string asks for it. The
 * constructor parses a comma-separated mode list, enables auditing only for the start-jobs mode
 * and creates the five-column table if it is absent. recordJob then trims the table to the
 * configured maximum and appends one row: a timestamp, the text set by setQuery, the project, the
 * location and the job.
 */
package ZenteVan;

import java.util.Vector;

public class AuditLog
{
  private String query;
  private boolean enabled;
  private TableStore connection;
  private int maxEntries;

  private static final ConnectionHandle2 auditTable = ConnectionHandle2.parse("AuditJobs#TEMP").build();

  public AuditLog(TableStore conn, String command, int maxRecords)
      throws SqlException
  {
    connection = conn;
    maxEntries = maxRecords;
    parseMode(command);
  }

  private void parseMode(String command)
      throws SqlException
  {
    if(StringUtil.isNullOrEmpty(command))
      return;

    String[] modes = StringUtil.split(command, ",");
    // A null or empty command returns before this line and leaves enabled at its default of false.
    // The single mode none also leaves it false, and any entry other than start-jobs throws.
    enabled = false;

    if(modes.length == 0)
      return;

    if(modes.length == 1 && StringUtil.areEqual(modes[0], "none"))
      return;

    for (String mode : modes)
    {
      if(StringUtil.areEqual(mode, "start-jobs"))
        enabled = true;
      else
        throw ExceptionFactory.create(new ErrorInfo2(
            mode + " not a valid audit mode."));
    }

    try
    {
      if(enabled)
        if(!connection.tableExists(auditTable))
        {
          ColumnMetadata2[] meta =
          {
            new ColumnMetadata2("Timestamp", 12, 2000),
            new ColumnMetadata2("Query", 12, 2000),
            new ColumnMetadata2("ProjectId", 12, 2000),
            new ColumnMetadata2("Location", 12, 2000),
            new ColumnMetadata2("JobID", 12, 2000) };
          connection.createTable(auditTable, meta);
        }
    }
    catch (Exception x)
    {
      throw ExceptionFactory.wrap(x);
    }
  }

  // once the limit is reached, drops the first row and rewrites the rest
  private void truncateTable(ConnectionHandle2 tableName, int colCount)
      throws Exception
  {
    ResultCursor rows = connection.openTable(auditTable);

    // A limit of -1 turns trimming off; otherwise trimming starts once the row count reaches the
    // limit.
    if(maxEntries == -1 || rows.getRowCount() < maxEntries)
      return;

    Vector[] recCache = new Vector[rows.getRowCount() - 1];

    int pos = 0;
    // This first next skips the oldest row. With maxEntries 3 and three stored rows, the two later
    // rows are cached, the table is cleared and those two are reinserted, leaving room for the new
    // row.
    rows.next();
    while(rows.next())
    {
      Vector rec = new Vector();

      for(int col = 0; col < colCount; col++)
        rec.add(rows.getValue(col));

      recCache[pos++] = rec;
    }

    connection.clearTable(tableName);

    for(int i = 0; i < recCache.length; i++)
      connection.insertRow(auditTable, recCache[i]);
  }
  
  public void setQuery(String text) {
      query = text;
  }

  public void recordJob(String projectId, String job, String location)
      throws SqlException
  {
    if(!enabled)
      return;

    try
    {
      // Trimming runs before the insert below, and 5 matches the five values that recordJob writes
      // per row.
      truncateTable(auditTable, 5);
    }
    catch (Exception x)
    {
      throw ExceptionFactory.wrap(x,
          new ErrorInfo2("Could not truncate audit table: " + StringUtil.errorMessage(x)));
    }

    Vector rec = new Vector();

    rec.add(new DateTimeValue().format("u"));
    rec.add(query);
    rec.add(projectId);
    rec.add(location);
    rec.add(job);

    try
    {
      connection.insertRow(auditTable, rec);
    }
    catch (Exception x)
    {
      throw ExceptionFactory.wrap(x,
          new ErrorInfo2("Could not record job in audit table: " + StringUtil.errorMessage(x)));
    }
  }
}
