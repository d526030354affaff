package ZenteVan;

import java.util.ArrayList;

/**
 * Lists the stored procedures (routines of type PROCEDURE) of the selected projects and datasets
 * (sys_procedures).
 */
public class SysProceduresOperation implements Command
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		InsertedRow config = TableListing.loadConfig(context, true);
		TableListing.setTableDataset(config, null, null, true);

		String currentCatalog = config.getValue("DataProjectId");
		String currentSchema = config.getValue("DatasetId");
		if (!StringUtil.isNullOrEmpty(context.getText("CatalogName")))
		{
			currentCatalog = context.getText("CatalogName");
		}
		if (!StringUtil.isNullOrEmpty(context.getText("SchemaName")))
		{
			currentSchema = context.getText("SchemaName");
		}
		boolean isDefaultSource = ConnectionStringParser.isDefaultSource(context);

		ArrayList<String> catalogList = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(currentCatalog))
		{
			catalogList.add(currentCatalog);
		}
		else
		{
			for (TableEntry project : TableListing.listProjects(context, config))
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
				for (TableEntry schema : TableListing.listDatasets(context, config, catalog))
				{
					schemaList.add(schema.name);
				}
			}

			for (String schema : schemaList)
			{
				// the driver's own catalog has no routines in BigQuery
				if (!isDefaultSource && (StringUtil.textEquals(catalog, "CData") || StringUtil.textEquals(schema, "Google BigQuery")))
				{
					continue;
				}
				for (TableEntry routine : TableListing.listRoutines(context, config, catalog, schema, "PROCEDURE"))
				{
					String projectId = routine.properties.getValue("routineReference_projectId");
					String datasetId = routine.properties.getValue("routineReference_datasetId");
					context.setText("BaseCatalogName", projectId);
					context.setText("CatalogName", projectId);
					context.setText("BaseSchemaName", datasetId);
					context.setText("SchemaName", datasetId);
					context.setText("ProcedureName", routine.name);
					context.setText("Description", routine.properties.getValue("description"));
					context.setText("ProcedureType", routine.properties.getValue("routineType"));
					context.flush();
				}
			}
		}
	}
}
