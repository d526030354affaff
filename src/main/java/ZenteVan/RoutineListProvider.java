/*
 * Emits one output row per routine for each selected project and dataset pair. execute reads the
 * project and dataset from the connection configuration and lets the CatalogName and SchemaName
 * inputs override them. When either is still empty, it lists the projects, or each project's
 * datasets, instead. Each pair is searched twice through addRoutinesToCatalog: once for scalar
 * functions and once for table-valued ones.
 */
package ZenteVan;

import java.util.ArrayList;

/*
 * Lists the routines of the selected projects and datasets
 */
public class RoutineListProvider
        implements Command
{
    /**
     * Set by execute and used for its listing calls; addRoutinesToCatalog gets its context as a
     * parameter.
     */
    public ExecutionContext4 connectionContext;

    @Override
    public String getName()
    {
        return "";
    }

    public static void addRoutinesToCatalog(ExecutionContext4 context,
                                         InsertedRow configuration,
                                         String catalog, String schema,
                                         String routineType) throws SqlException
    {
        // Listing is skipped when the catalog or schema matches the fixed names tested here,
        // unless the connection is the default source.
        boolean isDefaultSource = ConnectionStringParser.isDefaultSource(context);
        boolean isDriverCatalog = StringUtil.textEquals(catalog, "CData")
                || StringUtil.textEquals(schema, "Google BigQuery");

        if (isDefaultSource || !isDriverCatalog)
        {
            ArrayList<TableEntry> tables = TableListing.listRoutines(context, configuration, catalog, schema, routineType);
            
            for (TableEntry table : tables)
            {
                // Each routine's project, dataset, name, description and type are set as output
                // columns, and flush emits them as one row.
                context.setText("BaseCatalogName", table.properties.getValue("routineReference_projectId"));
                context.setText("BaseSchemaName", table.properties.getValue("routineReference_datasetId"));
                context.setText("FunctionName", table.name);
                context.setText("Description", table.properties.getValue("description"));
                context.setText("FunctionType", table.properties.getValue("routineType"));
                context.flush();
            }
        }
    }
    
    @Override
    public void execute(ExecutionContext4 context) throws SqlException
    {
        connectionContext = context;

        //Create a Configuration object to store the connection properties and
        //initialize from the connection string
        InsertedRow configuration = TableListing.createConfiguration(context, true);
        // Defaults are applied before DataProjectId and DatasetId are read, so those values may
        // come from the defaults.
        TableListing.applyDefaults(configuration, null, null);

        String currentCatalog = configuration.getValue("DataProjectId");
        String currentSchema = configuration.getValue("DatasetId");

        // A non-empty CatalogName or SchemaName input takes priority over the configured project
        // or dataset.
        if (!StringUtil.isNullOrEmpty(context.getText("CatalogName")))
        {
            currentCatalog = context.getText("CatalogName");
        }

        if (!StringUtil.isNullOrEmpty(context.getText("SchemaName")))
        {
            currentSchema = context.getText("SchemaName");
        }

        ArrayList<String> catalogList = new ArrayList<String>();

        if (!StringUtil.isNullOrEmpty(currentCatalog))
        {
            catalogList.add(currentCatalog);
        }
        else
        {
            // With no project known, every project returned by listProjects is searched.
            ArrayList<TableEntry> projects = TableListing.listProjects(connectionContext, configuration);

            for (TableEntry project : projects)
            {
                catalogList.add(project.name);
            }
        }

        for (String catalog : catalogList)
        {
            ArrayList<String> schemaList = new ArrayList<String>();

            if (!StringUtil.isNullOrEmpty(currentSchema))
            {
                schemaList.add(currentSchema);
            }
            else
            {
                // Datasets are listed separately for each project, so each project is searched
                // only through its own datasets.
                ArrayList<TableEntry> schemas = TableListing.listDatasets(connectionContext, configuration, catalog);

                for (TableEntry schema : schemas)
                {
                    schemaList.add(schema.name);
                }
            }

            for (String schema : schemaList)
            {
                addRoutinesToCatalog(connectionContext, configuration,
                                  catalog, schema, "SCALAR_FUNCTION");
                addRoutinesToCatalog(connectionContext, configuration,
                                  catalog, schema, "TABLE_VALUED_FUNCTION");
            }
        }
    }

}
