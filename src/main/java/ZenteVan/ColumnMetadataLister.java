/*
 * Runs as a command that writes at most one row per table, describing that table's first column
 * with a partition kind. It reads ProjectId, DatasetId, TableName and Id from the query's root
 * criteria, and falls back to the loaded settings for the project and dataset. A three-part Id
 * overrides all three values. The command then walks projects, datasets and tables, listing each
 * level that was left unspecified, and passes every table's columns to addColumns. Listing
 * failures are wrapped with a message naming the level. A column failure whose message mentions
 * "Unable to retrieve columns" skips only that table.
 */
package ZenteVan;

import java.util.ArrayList;

public class ColumnMetadataLister implements Command {
    /**
     * Set to the execution context at the start of execute, and used as the row target for every
     * table.
     */
    public ExecutionContext4 output;

    @Override
    public String getName() {
        return "";
    }

    // writes a row for the first column that has a partition kind
    private void addColumns(ExecutionContext4 ecc, ColumnMetadata2[] columns) throws SqlException {
        for (ColumnMetadata2 column : columns) {
            String partitionKind = column.getAttribute("other:partitionKind");
            
            if (StringUtil.isEmpty(partitionKind)) {
                continue;
            }
            
            // Id joins catalog, schema and table with dots, for example "p.d.t". ColumnType is the
            // type name for the column's size value. flush emits the row, and break stops after
            // the first qualifying column.
            ecc.setText("Id", column.getCatalog() + "." + column.getSchemaName() + "." + column.getTableName());
            ecc.setText("ProjectId", column.getCatalog());
            ecc.setText("DatasetId", column.getSchemaName());
            ecc.setText("TableName", column.getTableName());
            ecc.setText("ColumnName", column.getColumnName());
            ecc.setText("ColumnType", SqlTypes.getTypeName(column.getColumnSize()));
            ecc.setText("Kind", partitionKind);
            ecc.setText("RequireFilter", column.getAttribute("other:partitionFilterReq"));
            ecc.flush();
            break;
        }
    }

    @Override
    public void execute(ExecutionContext4 ecc) throws SqlException {
        output = ecc;

        ConnectionSettings2 connection = (ConnectionSettings2) ecc.readAttribute("connection");
        InsertedRow settings = TableListing.loadConfig(ecc, true);

        // Settings are loaded before prepare runs, and the later listing calls all receive these
        // prepared settings.
        TableListing.prepare(settings, null, null);

        QuerySource query = (QuerySource) ecc.readAttribute("query");
        String projectId = ConnectionStringParser.findValue(query.getRoot().getCriteria(), "ProjectId");        
        String datasetId = ConnectionStringParser.findValue(query.getRoot().getCriteria(), "DatasetId");
        String tableName = ConnectionStringParser.findValue(query.getRoot().getCriteria(), "TableName");
        String fullId = ConnectionStringParser.findValue(query.getRoot().getCriteria(), "Id");
        
        if (StringUtil.isEmpty(projectId)) {
            projectId = settings.getProperty("DataProjectId");
        }

        if (StringUtil.isEmpty(datasetId)) {
            datasetId = settings.getProperty("DatasetId");
        }
        
        // An Id such as "proj.ds.tbl" splits into three parts that replace the project, dataset
        // and table. An Id such as "proj.ds" returns without writing any rows.
        if (!StringUtil.isEmpty(fullId)) {
            String[] parts = StringUtil.split(fullId, ".");
            
            if (parts.length != 3) {
                return;
            }
            
            projectId = parts[0];
            datasetId = parts[1];
            tableName = parts[2];
        }
        
        ArrayList<String> list = new ArrayList<String>();
        
        // A known project is searched alone; otherwise every catalog returned by listCatalogs is
        // searched.
        if (!StringUtil.isEmpty(projectId)) {
            list.add(projectId);
        } else {
            try {
                TableEntry[] projects = TableListing.listCatalogs(ecc, settings);

                for (TableEntry project : projects) {
                    list.add(project.getName());
                }
            } catch (Exception ex1) {
                throw ExceptionFactory.wrap(ex1, new ErrorInfo2("Failed to list projects: " +  StringUtil.getMessage(ex1)));
            }
        }

        
        for (String projectId1 : list) {
            ArrayList<String> datasets = new ArrayList<String>();
            
            // The dataset from the criteria or settings applies to every project; otherwise each
            // project's schemas are listed.
            if (!StringUtil.isEmpty(datasetId)) {
                datasets.add(datasetId);
            } else {
                try {
                    TableEntry[] datasets1 = TableListing.listSchemas(ecc, settings, projectId1);
                    for (TableEntry dataset : datasets1) {
                        datasets.add(dataset.getName());
                    }
                } catch (Exception ex) {
                    throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list datasets: " + StringUtil.getMessage(ex)));
                }
            }
            
            for (String dataset1 : datasets) {
                ArrayList<TableEntry> tables = new ArrayList<TableEntry>();
                
                try {
                    // A non-empty table name is passed as the listing filter; otherwise null
                    // requests all tables in the dataset.
                    if (!StringUtil.isEmpty(tableName)) {
                        for (TableEntry table : TableSchemaReader.listTables(ecc, settings, projectId1, dataset1, tableName)) {
                            tables.add(table);
                        }
                    } else {
                        for (TableEntry table : TableSchemaReader.listTables(ecc, settings, projectId1, dataset1, null)) {
                            tables.add(table);
                        }
                    }                    
                } catch (Exception ex) {
                    throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list tables: " + StringUtil.getMessage(ex)));
                }
                
                for (TableEntry table : tables) {
                    try {
                        // Columns are read using the project, dataset and table stored in each
                        // listed entry, not the loop variables.
                        ColumnMetadata2[] columns = TableSchemaReader.listColumns(ecc, settings, table.getProjectId(),
                            table.getDatasetId(), table.getTableName());
                        
                        this.addColumns(output, columns);
                    } catch (Exception ex) {
                        // A table whose columns cannot be retrieved is skipped so that the
                        // remaining tables are still reported.
                        if (StringUtil.contains(StringUtil.getMessage(ex), "Unable to retrieve columns", true)) {
                            continue;
                        }
                        
                        throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list columns: " +  StringUtil.getMessage(ex)));
                    }
                }
            }
        }
    }
}
