/*
 * Handles CREATE SCHEMA and DROP SCHEMA by creating or deleting a BigQuery dataset through REST
 * calls, and forwards metadata requests to SysDataOperation. execute stores the context in
 * settings, which both helpers read for the project ID and the UseLegacySQL flag, and write the
 * success flag back to. Each helper resolves a project ID and a dataset ID and sends one request.
 * It tolerates the already-exists or not-found status when the statement allows it. On 403 it maps
 * the JSON error body into a row for handleRow, which turns it into an exception.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Applies the results of the CreateSchemaStatement and DropSchemaStatement
 */
public class DatasetOperation extends ConnectorCommand implements Command, RowHandler
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		InsertedRow params = TableListing.buildConfig(context, false);
		SqlQuery query = (SqlQuery)context.readAttribute("query");
		// This must be set before createDataset or deleteDataset runs, since both read and write
		// settings.
		settings = context;

		if(ConnectionStringParser.isMetadataRequest(context))
		{
			// Metadata requests are forwarded to the metadata command.
			params.setValue("Action", "Get");
			context.enterWith(new SysDataOperation(), params);
			return;
		}

		// The two checks run independently, and a statement that matches neither returns without
		// doing anything.
		if(query.getStatement() instanceof CreateSchemaStatement)
		{
			createDataset(query, params);
		}

		if(query.getStatement() instanceof DropSchemaStatement)
		{
			deleteDataset(query, params);
		}
	}

	private void createDataset(SqlQuery query, InsertedRow params) throws SqlException
	{
		CreateSchemaStatement stmt = query.getCreateSchema();
		String dataprojectId = null;
		String datasetId = null;
		boolean ifNotExists = false;

		if(null != stmt)
		{
			TableListing.applyTableRef(params, null, null, true);
			// The project ID from the table reference wins, and the projectId connection setting
			// is the fallback.
			dataprojectId = StringUtil.firstNonEmpty(params.getValue("dataprojectId"), settings.getText("projectId"));

			datasetId = stmt.getSchemaName();
			ifNotExists = stmt.isIfNotExists();
		}

		// UseLegacySQL defaults to true when unset. The split results replace both IDs outright,
		// whereas deleteDataset keeps non-empty originals.
		String[] names = splitTableName(dataprojectId, datasetId, "", StringUtil.toBoolean(settings.getText("UseLegacySQL"), true));
		dataprojectId = names[0];
		datasetId = names[1];

		if(StringUtil.isEmpty(dataprojectId))
		{
			// Raise an exception for the empty ProjectId
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[] {});
		}

		if(StringUtil.isEmpty(datasetId))
		{
			throw ExceptionFactory.create(new ErrorInfo2(327683, "DatasetId required to create a schema"));
		}

		JsonWriter2 json = new JsonWriter2();
		// The body has kind bigquery#dataset and a datasetReference object that holds the two
		// resolved IDs.
		json.beginObject().name("kind").stringValue("bigquery#dataset").name("datasetReference").beginObject().name("projectId").stringValue(dataprojectId).name("datasetId").stringValue(datasetId).endScope();
		json.close();

		UploadRequest request = createRequest(StringUtil.encodePath(dataprojectId) + "/datasets", "application/json");
		RequestExecution io = new RequestExecution(request);
		HttpTransport transport = new HttpTransport();
		ResponseMapper mapper = new ResponseMapper(settings);

		io.setBody(json.toString());
		io.setHandler(new ResponseDiscarder());

		try
		{
			transport.execute(io, "POST");
		}
		catch(Exception ex)
		{
			// A 409 means the dataset already exists. With IF NOT EXISTS it is ignored, and the
			// method falls through to report success.
			if( (io.getStatusCode() == 409) &&
				(ifNotExists) )
			{
				// Do not flag an error.
			}
			else if(io.getStatusCode() == 403)
			{
				String body = transport.getResponseBody();

				// If the mapper hands a row to handleRow, that call throws first, so the wrap
				// below is reached only when no error row is produced.
				mapper.setRowHandler(this);

				Hashtable<String, String> mappings = new Hashtable<String, String>();

				// These mappings copy the error message and the first error's reason into the row
				// fields that handleRow reads.
				mappings.put("/json/error/message", "message");
				mappings.put("/json/error/errors[0]/reason", "reason");

				mapper.setMappings(mappings);
				mapper.map(body, mappings, "/json/error", true);

				throw ExceptionFactory.wrap(ex);
			}
			else
			{
				throw ExceptionFactory.wrap(ex);
			}
		}
		finally
		{
			// Closes the request on every path, including the ignored-status path and the rethrow
			// paths.
			io.close();
		} 

		settings.setText("Success", "True");
		settings.flush();
	}

	private void deleteDataset(SqlQuery query, InsertedRow params) throws SqlException
	{
		DropSchemaStatement stmt = query.getDropSchema();
		String dataprojectId = null;
		String datasetId = null;
		boolean exists = false;

		if(null != stmt)
		{
			TableListing.applyTableRef(params, null, null, true);
			dataprojectId = StringUtil.firstNonEmpty(params.getValue("dataprojectId"), settings.getText("projectId"));

			datasetId = stmt.getName();
			exists = stmt.getIfExists();
		}

		String[] names = splitTableName(dataprojectId, datasetId, "", StringUtil.toBoolean(settings.getText("UseLegacySQL"), true));
		// Non-empty IDs from the statement or the settings are kept, and the split parts fill only
		// the empty ones.
		dataprojectId = StringUtil.firstNonEmpty(dataprojectId, names[0]);
		datasetId = StringUtil.firstNonEmpty(datasetId, names[1]);

		if(StringUtil.isEmpty(dataprojectId))
		{
			// Raise an exception for the empty ProjectId
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[] {});
		}

		if(StringUtil.isEmpty(datasetId))
		{
			throw ExceptionFactory.create(new ErrorInfo2(327683, "DatasetId required to delete a schema"));
		}

		// Sends DELETE on the dataset's own path with both IDs path-encoded, and no content type
		// since there is no body.
		UploadRequest request = createRequest(StringUtil.encodePath(dataprojectId) + "/datasets/" + StringUtil.encodePath(datasetId), null);
		RequestExecution io = new RequestExecution(request);
		HttpTransport transport = new HttpTransport();
		ResponseMapper mapper = new ResponseMapper(settings);

		io.setHandler(new ResponseDiscarder());

		try
		{
			transport.execute(io, "DELETE");
		}
		catch(SqlException ex)
		{
			// A 404 with IF EXISTS means there was nothing to drop, which counts as success.
			if( (io.getStatusCode() == 404) &&
				(exists) )
			{
				// Do not flag an error.
			}
			else if(io.getStatusCode() == 403)
			{
				String body = transport.getResponseBody();

				mapper.setRowHandler(this);

				Hashtable<String, String> mappings = new Hashtable<String, String>();

				mappings.put("/json/error/message", "message");
				mappings.put("/json/error/errors[0]/reason", "reason");

				mapper.setMappings(mappings);
				mapper.map(body, mappings, "/json/error", true);

				throw ExceptionFactory.wrap(ex);
			}
			else
			{
				throw ExceptionFactory.wrap(ex);
			}
		}
		finally
		{
			io.close();
		} 

		settings.setText("success", "true");
		settings.flush();
	}

	@Override
	public void handleRow(ExecutionContext4 context) throws SqlException
	{
		InsertedRow errorConfig = context.getStoredValue();
		String reason = errorConfig.getValue("reason");
		String message = errorConfig.getValue("message");

		// The rateLimitExceeded reason becomes a rate-limit exception so callers can tell quota
		// errors apart. Any other reason becomes a plain error that carries the message.
		if (reason.equals("rateLimitExceeded")) {
			// The API request quota was exceeded; raise a rate-limit exception.
			throw ExceptionFactory.createRateLimited(new ErrorInfo2(message));
		} else {
			throw ExceptionFactory.create(new ErrorInfo2(message));
		}
	}
 
	@Override
	public void handleRows(ArrayList<InsertedRow> rows) throws SqlException
	{
		// No rows to process.
	}
}
