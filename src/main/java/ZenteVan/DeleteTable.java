package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeleteTable extends ConnectorCommand implements Command, RowHandler
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		this.settings = context;

		String projectId = StringUtil.defaultIfEmpty(settings.getText("DataProjectId"), "");
		String datasetId = StringUtil.defaultIfEmpty(settings.getText("DatasetId"), "");
		String tableId = StringUtil.defaultIfEmpty(settings.getText("TableId"), "");
		// Defaults to true, so a missing table fails the delete unless this is turned off.
		boolean failIfNotFound = StringUtil.toBoolean(settings.getText("FailIfNotFound"), true);

		boolean useLegacySQL = StringUtil.toBoolean(settings.getText("UseLegacySQL"), true);
		// TableId may carry the project and dataset. Explicit settings win and parsed parts only
		// fill gaps, while tableId always takes the parsed value.
		String[] parsedNames = splitTableName(projectId, datasetId, tableId, useLegacySQL);
		
		projectId = StringUtil.defaultIfEmpty(projectId, parsedNames[0]);
		datasetId = StringUtil.defaultIfEmpty(datasetId, parsedNames[1]);
		tableId = parsedNames[2];

		if (StringUtil.isNullOrEmpty(projectId))
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.");
		if (StringUtil.isNullOrEmpty(datasetId))
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.");
		if (StringUtil.isNullOrEmpty(tableId))
			throw ExceptionFactory.create(new ErrorInfo2( "TableId required to delete table"));

		// Each name is path-encoded separately, so reserved characters stay inside their own
		// segment.
		String command = StringUtil.encodePathSegment(projectId) + "/datasets/" + StringUtil.encodePathSegment(datasetId) + "/tables/" + StringUtil.encodePathSegment(tableId);

		UploadRequest request = createRequest(command, null);
		RequestExecution execution = new RequestExecution(request);
		HttpTransport transport = new HttpTransport();
		ResponseMapper mapper = new ResponseMapper(settings);

		execution.setHandler(new ResponseDiscarder());
		try
		{
			transport.send(execution, "DELETE");
		}
		catch (SqlException e)
		{
			// A 404 is ignored only when FailIfNotFound is false. A 403 body is mapped so
			// handleRow can raise an error from the reported reason. Any other status rethrows.
			if (execution.getStatusCode() == 404 && !failIfNotFound)
			{ /* ok no error if not found */	}
			else if (execution.getStatusCode() == 403)
			{
				String resultdata = transport.getResponseBody();
				mapper.setRowHandler(this);
				Hashtable parameters = new Hashtable();
				parameters.put("/json/error/message", "message");
				parameters.put("/json/error/errors[0]/reason", "reason");
				mapper.setMappings(parameters);
				mapper.map(resultdata, parameters, "/json/error", true);
				throw ExceptionFactory.wrap(e);
			}
			else
				throw ExceptionFactory.wrap(e);
		}
		finally
		{
			// Runs on every path, including the ignored 404 and every rethrow.
			execution.close();
		}

		// Reached only after a successful delete or a tolerated 404.
		settings.setText("success", "true");
		settings.flush();
	}
	@Override
	public void handleRows(ArrayList<InsertedRow> inputRows) throws SqlException
	{

	}
	@Override
	public void handleRow(ExecutionContext4 e) throws SqlException
	{
		InsertedRow row = e.getStoredValue();
		String reason = row.getValue("reason");
		String message = row.getValue("message");

		// Always throws. A reason of rateLimitExceeded selects the rate-limited error type.
		if (reason.equals("rateLimitExceeded"))
			throw ExceptionFactory.createRateLimited(new ErrorInfo2( message));
		throw ExceptionFactory.create(new ErrorInfo2( message));
	}
}
