/*
 * Command that reports partition details for the tables selected by the query's criteria. execute
 * reads ProjectId, DatasetId, TableName and Id from the criteria, falls back to the configuration
 * for project and dataset, and lists projects and datasets when they are not given. For each table
 * it loads the columns, and addPartitionInfo emits at most one row describing the partitioning.
 * For INGESTION and DATE kinds that row takes its bounds from a MIN/MAX query; for RANGE it copies
 * stored column properties.
 */
package ZenteVan;

import java.util.ArrayList;

public class SchemaLister
  implements Command
{
  /**
   * Set at the start of execute; addPartitionInfo is handed this same context.
   */
  public ExecutionContext4 context;
  
  public String getName()
  {
    return "";
  }
  
  private String toTimestampLiteral(String dt) throws SqlException
  {
    // A null input, as a MIN over no rows gives, yields null.
    if (dt == null) {
      return null;
    }
    DateTimeValue ts;
    // A numeric string is read as ticks and anything else is parsed as date/time text; both are
    // written with the format u.
    if (StringUtil.isNumeric(dt)) {
      ts = DateTimeValue.fromTicks(StringUtil.parseLong(dt, 0L), true);
    } else {
      ts = DateTimeValue.parse(dt);
    }
    return ts.format("u");
  }
  
  // Only the first column that carries partition information is reported.
  private void addPartitionInfo(ExecutionContext4 ctx, InsertedRow configuration, ColumnMetadata2[] columns)
    throws SqlException
  {
    for (ColumnMetadata2 column : columns)
    {
      // Columns without an other:partitionKind property are skipped.
      String kind = column.getProperty("other:partitionKind");
      if (!StringUtil.isEmpty(kind))
      {
        InsertedRow row = ctx.newValue();
        // Id has the form project.dataset.table, the same form execute accepts and splits.
        row.set("Id", column.getCatalog() + "." + column.getSchemaName() + "." + column.getTableName());
        row.set("ProjectId", column.getCatalog());
        row.set("DatasetId", column.getSchemaName());
        row.set("TableName", column.getTableName());
        if (kind.equals("INGESTION"))
        {
          String sql = "SELECT MIN(_PARTITIONTIME) AS minp, MAX(_PARTITIONTIME) AS maxp  FROM `" + column.getCatalog() + "`.`" + column.getSchemaName() + "`.`" + column.getTableName() + "` WHERE _PARTITIONTIME IS NOT NULL";
          
          // The configuration is rewritten with a standard SQL query. Project and dataset come
          // from the column only when they are not already set.
          configuration.set("UseLegacySQL", "false");
          configuration.set("Query", sql);
          if (StringUtil.isEmpty(configuration.get("DataProjectId"))) {
            configuration.set("DataProjectId", column.getCatalog());
          }
          if (StringUtil.isEmpty(configuration.get("DatasetId"))) {
            configuration.set("DatasetId", column.getSchemaName());
          }
          InsertedRow[] rows = ctx.fetchAll(new QueryJob(), configuration);
          // An aggregate query without GROUP BY returns one row, so only rows[0] is read.
          InsertedRow stats = rows[0];
          row.set("RangeLow", toTimestampLiteral(stats.get("minp")));
          row.set("RangeHigh", toTimestampLiteral(stats.get("maxp")));
          row.set("DateResolution", column.getProperty("other:partitionResolution"));
        }
        else if (kind.equals("DATE"))
        {
          // For DATE, the partition column's own values give the bounds.
          String sql = "SELECT MIN(`" + column.getColumnName() + "`) AS minp, MAX(`" + column.getColumnName() + "`) AS maxp FROM `" + column.getCatalog() + "`.`" + column.getSchemaName() + "`.`" + column.getTableName() + "` WHERE `" + column.getColumnName() + "` IS NOT NULL";
          configuration.set("UseLegacySQL", "false");
          configuration.set("Query", sql);
          if (StringUtil.isEmpty(configuration.get("DataProjectId"))) {
            configuration.set("DataProjectId", column.getCatalog());
          }
          if (StringUtil.isEmpty(configuration.get("DatasetId"))) {
            configuration.set("DatasetId", column.getSchemaName());
          }
          InsertedRow[] rows = ctx.fetchAll(new QueryJob(), configuration);
          InsertedRow stats = rows[0];
          row.set("RangeLow", toTimestampLiteral(stats.get("minp")));
          row.set("RangeHigh", toTimestampLiteral(stats.get("maxp")));
          row.set("DateResolution", column.getProperty("other:partitionResolution"));
        }
        else if (kind.equals("RANGE"))
        {
          // RANGE bounds come from stored column properties, with no query.
          row.set("RangeLow", column.getProperty("other:partitionRangeMin"));
          row.set("RangeHigh", column.getProperty("other:partitionRangeMax"));
          row.set("RangeInterval", column.getProperty("other:partitionRangeInterval"));
        }
        // Copies the row into the context's output row and emits it; the return then ends the
        // column scan.
        ctx.getStoredValue().copyFrom(row);
        ctx.flush();
        return;
      }
    }
  }
  
  public void execute(ExecutionContext4 ctx)
    throws SqlException
  {
    this.context = ctx;
    ConnectionSettings2 connection = (ConnectionSettings2)ctx.readAttribute("connection");
    // One configuration object serves all listing calls and is also changed by every partition
    // query below.
    InsertedRow configuration = TableListing.createConfig(ctx, true);
    TableListing.applyDefaults(configuration, null, null);
    QuerySource source = (QuerySource)ctx.readAttribute("query");
    
    String projectId = ConnectionStringParser.findValue(source.getRoot().getCriteria(), "ProjectId");
    String datasetId = ConnectionStringParser.findValue(source.getRoot().getCriteria(), "DatasetId");
    String table = ConnectionStringParser.findValue(source.getRoot().getCriteria(), "TableName");
    String tableId = ConnectionStringParser.findValue(source.getRoot().getCriteria(), "Id");
    // Criteria take precedence; the configuration fills only empty values.
    if (StringUtil.isEmpty(projectId)) {
      projectId = configuration.get("DataProjectId");
    }
    if (StringUtil.isEmpty(datasetId)) {
      datasetId = configuration.get("DatasetId");
    }
    String[] parts;
    // A full Id overrides the separate criteria. One that does not split into exactly three parts
    // ends the command with no output, e.g. a.b.
    if (!StringUtil.isEmpty(tableId))
    {
      parts = StringUtil.split(tableId, ".");
      if (parts.length != 3) {
        return;
      }
      projectId = parts[0];
      datasetId = parts[1];
      table = parts[2];
    }
    ArrayList projects = new ArrayList();
    // Without a project, every listable project is scanned; a listing failure is wrapped with a
    // message that names the step.
    if (!StringUtil.isEmpty(projectId)) {
      projects.add(projectId);
    } else {
      try
      {
        for (TableEntry entry : TableListing.listProjects(ctx, configuration)) {
          projects.add(entry.getName());
        }
      }
      catch (Exception ex)
      {
        throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list projects: " + StringUtil.errorMessage(ex)));
      }
    }
    for (String project : (ArrayList<String>)projects)
    {
      ArrayList datasets = new ArrayList();
      if (!StringUtil.isEmpty(datasetId)) {
        datasets.add(datasetId);
      } else {
        try
        {
          for (TableEntry entry : TableListing.listDatasets(ctx, configuration, project)) {
            datasets.add(entry.getDatasetId());
          }
        }
        catch (Exception ex)
        {
          throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list datasets: " + StringUtil.errorMessage(ex)));
        }
      }
      for (String dataset : (ArrayList<String>)datasets)
      {
        ArrayList tables = new ArrayList();
        try
        {
          // A given table name is passed to the listing; otherwise null is passed for the whole
          // dataset.
          if (!StringUtil.isEmpty(table))
          {
            for (TableEntry entry : TableSchemaReader.listTables(ctx, configuration, project, dataset, table)) {
              tables.add(entry);
            }
          }
          else
          {
            for (TableEntry entry : TableSchemaReader.listTables(ctx, configuration, project, dataset, null)) {
              tables.add(entry);
            }
          }
        }
        catch (Exception ex)
        {
          throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list tables: " + StringUtil.errorMessage(ex)));
        }
        for (TableEntry entry : (ArrayList<TableEntry>)tables) {
          try
          {
            ColumnMetadata2[] columns = TableSchemaReader.listColumns(ctx, configuration, entry.getProjectId(), entry.getDatasetId(), entry.getTableName());
            addPartitionInfo(this.context, configuration, columns);
          }
          catch (Exception ex)
          {
            String msg = StringUtil.errorMessage(ex);
            // Column errors whose message contains Unable to retrieve columns are ignored and the
            // scan moves on to the next table; any other error is rethrown.
            if (!StringUtil.contains(msg, "Unable to retrieve columns", true)) {
              throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list columns: " + StringUtil.errorMessage(ex)));
            }
          }
        }
      }
    }
  }
}
