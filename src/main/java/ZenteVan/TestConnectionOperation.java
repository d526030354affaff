package ZenteVan;

/**
 * Tests the connection (sys_connect): lists the datasets of the data project, or the projects
 * when no project is set, so that a bad token, endpoint or project fails here.
 */
public class TestConnectionOperation implements Command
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

		String projectId = config.getValue("DataProjectId");
		if (StringUtil.isNullOrEmpty(projectId))
		{
			TableListing.listProjects(context, config);
		}
		else
		{
			TableListing.listDatasets(context, config, projectId);
		}

		context.setText("Success", "true");
		context.flush();
	}
}
