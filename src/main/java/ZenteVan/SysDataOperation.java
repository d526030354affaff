package ZenteVan;

/**
 * The data of a BigQuery table (sys_data). Get (action Get) reads the table's rows through
 * tabledata.list (ListTableDataOperation), page by page as the caller asks; Post, Merge and
 * Delete run the statement (the "query" attribute: INSERT, UPDATE, DELETE) as a DML query job.
 * The table is TableId (else TableName) in DatasetId (else SchemaName) of DataProjectId (else CatalogName).
 */
public class SysDataOperation implements Command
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
		String tableId = StringUtil.firstNonEmpty(context.getText("TableId"), context.getText("TableName"));
		String datasetId = StringUtil.firstNonEmpty(context.getText("DatasetId"), context.getText("SchemaName"));
		String projectId = StringUtil.firstNonEmpty(context.getText("DataProjectId"), context.getText("CatalogName"));
		TableListing.setTableDataset(config, projectId, datasetId, true);
		if (!StringUtil.isNullOrEmpty(tableId))
		{
			config.setValue("TableId", tableId);
		}

		Command command;
		if (StringUtil.isNullOrEmpty(context.getText("action")) || StringUtil.equalsIgnoreCase(context.getText("action"), "Get"))
		{
			command = new ListTableDataOperation();
		}
		else
		{
			QuerySource query = (QuerySource) context.readAttribute("query");
			if (query == null)
			{
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "A statement is required for the " + context.getText("action") + " action of sys_data"));
			}
			config.setValue("Query", query.getSql());
			config.setValue("useLegacySql", "false");
			command = new QueryJob();
		}

		for (InsertedRow row : context.fetchAll(command, config))
		{
			context.getStoredValue().copyFrom(row);
			context.flush();
		}
	}
}
