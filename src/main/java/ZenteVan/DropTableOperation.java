package ZenteVan;

/**
 * Drops a table (DROP TABLE, or a DELETE on sys_tables): deletes it through tables.delete
 * (DeleteTable). With IF EXISTS a table that is not found is no error.
 */
public class DropTableOperation implements Command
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
		QuerySource query = (QuerySource) context.readAttribute("query");
		ConnectionHandle2 table = query == null ? null : query.getTable();
		boolean ifExists = false;

		if (table != null)
		{
			TableListing.setTableDataset(config, table.getProjectId(), table.getDatasetId(), true);
			config.setValue("TableId", table.getTableId());
			if (query.getStatement() instanceof StatementBase)
			{
				ifExists = ((StatementBase) query.getStatement()).isIfExists();
			}
		}
		else
		{
			TableListing.setTableDataset(config, context.getText("CatalogName"), context.getText("SchemaName"), true);
			config.setValue("TableId", context.getText("TableName"));
		}
		config.setValue("FailIfNotFound", ifExists ? "false" : "true");

		for (InsertedRow row : context.fetchAll(new DeleteTable(), config))
		{
			context.getStoredValue().copyFrom(row);
			context.flush();
		}
	}
}
