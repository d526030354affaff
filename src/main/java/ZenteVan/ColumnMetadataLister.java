package ZenteVan;

import java.util.ArrayList;

public class ColumnMetadataLister implements Command {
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
            
            ecc.setText("Id", column.getCatalog() + "." + column.getSchemaName() + "." + column.getTableName());
            ecc.setText("ProjectId", column.getCatalog());
            ecc.setText("DatasetId", column.getSchemaName());
            ecc.setText("TableName", column.getTableName());
            ecc.setText("ColumnName", column.getColumnName());
            ecc.setText("ColumnType", ValueFormatter.typeName(column.getColumnSize()));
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

        TableListing.prepare(settings, null, null);

        SqlQuery query = (SqlQuery) ecc.readAttribute("query");
        String projectId = ConnectionStringParser.findValue((Expression2) query.getCriteria().getExpression(), "ProjectId");        
        String datasetId = ConnectionStringParser.findValue((Expression2) query.getCriteria().getExpression(), "DatasetId");
        String tableName = ConnectionStringParser.findValue((Expression2) query.getCriteria().getExpression(), "TableName");
        String fullId = ConnectionStringParser.findValue((Expression2) query.getCriteria().getExpression(), "Id");
        
        if (StringUtil.isEmpty(projectId)) {
            projectId = settings.getProperty("DataProjectId");
        }

        if (StringUtil.isEmpty(datasetId)) {
            datasetId = settings.getProperty("DatasetId");
        }
        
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
        
        if (!StringUtil.isEmpty(projectId)) {
            list.add(projectId);
        } else {
            try {
                NamedChoice[] projects = connection.listProjects();

                for (NamedChoice project : projects) {
                    list.add(project.getName());
                }
            } catch (Exception ex1) {
                throw ExceptionFactory.wrap(ex1, new ErrorInfo2("Failed to list projects: " +  StringUtil.getMessage(ex1)));
            }
        }

        
        for (String projectId1 : list) {
            ArrayList<String> datasets = new ArrayList<String>();
            
            if (!StringUtil.isEmpty(datasetId)) {
                datasets.add(datasetId);
            } else {
                try {
                    Tuple[] datasets1 = connection.listDatasets(projectId1);
                    for (Tuple dataset : datasets1) {
                        datasets.add(dataset.getAlias());
                    }
                } catch (Exception ex) {
                    throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list datasets: " + StringUtil.getMessage(ex)));
                }
            }
            
            for (String dataset1 : datasets) {
                ArrayList<TableReference> tables = new ArrayList<TableReference>();
                
                try {
                    if (!StringUtil.isEmpty(tableName)) {
                        for (TableReference table : connection.listTables(projectId1, dataset1, tableName)) {
                            tables.add(table);
                        }
                    } else {
                        for (TableReference table : connection.listTables(projectId1, dataset1, null)) {
                            tables.add(table);
                        }
                    }                    
                } catch (Exception ex) {
                    throw ExceptionFactory.wrap(ex, new ErrorInfo2("Failed to list tables: " + StringUtil.getMessage(ex)));
                }
                
                for (TableReference table : tables) {
                    try {
                        ColumnMetadata2[] columns = connection.listColumns(table.getProjectId(),
                            table.getDatasetId(), table.getTableId());
                        
                        this.addColumns(output, columns);
                    } catch (Exception ex) {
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
