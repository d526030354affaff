package ZenteVan;

import java.util.Hashtable;

/**
 * API Request: Get a routine (DataProjectId, DatasetId, RoutineId); its arguments (name, mode,
 * argumentKind, dataType_typeKind...) are the output items.
 */
public class RoutineParametersOperation extends ConnectorCommand implements Command
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 cm) throws SqlException
	{
		this.settings = cm;

		requireDataProjectId();
		requireDatasetId();

		String projectId = StringUtil.valueOrDefault(this.settings.getParameter("DataProjectId"), "");
		String datasetId = StringUtil.valueOrDefault(this.settings.getParameter("DatasetId"), "");
		String routineId = this.settings.getParameter("RoutineId");
		if (StringUtil.isNullOrEmpty(routineId))
		{
			throw ErrorMessages3.newErrorWithCode(327683, "RoutineId is required to get the parameters of a routine.", new Object[0]);
		}

		String url = StringUtil.urlEncode(projectId) + "/datasets/" + StringUtil.urlEncode(datasetId)
				+ "/routines/" + StringUtil.urlEncode(routineId);

		UploadRequest req = createRequest(url, null);
		RequestExecution execution = new RequestExecution(req);
		HttpTransport transport = new HttpTransport();

		String response = null;
		try
		{
			response = transport.execute(execution, "GET");
		}
		finally
		{
			execution.close();
		}

		ResponseMapper rsm = new ResponseMapper(this.settings);
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("/json/routineType", "RoutineType");
		properties.put("/json/language", "Language");
		rsm.map(response, properties, "/json/arguments", true);
	}
}
