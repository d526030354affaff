/*
 * Creates a BigQuery table. It reads the target and column settings from the execution context,
 * builds a table resource as JSON and posts it to the dataset's tables endpoint. The project,
 * dataset and table ids are first normalized through splitTableName and then validated, and the
 * column name and type lists must have equal, nonzero lengths. A 409 response is tolerated when
 * IfNotExists is set, and a 403 response has its error JSON mapped through handleRow on this
 * object. On success the context receives Success=True and is flushed.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Creates a BigQuery table from the configured column names and types.
 */
public class BigQueryTableCreator extends ConnectorCommand implements Command, RowHandler  {

	@Override
	public String getName() {
		return "";
	}
	
	/**
	 * Builds the table resource JSON from the connection settings and posts it to the
	 * dataset's tables collection.
	 */
	@Override
	public void execute( ExecutionContext4 connectionContext ) throws SqlException  {
		
		// settings must be set first, because UseLegacySQL and ExpirationTime are read through it
		// and it is handed to the ResponseMapper on the error path.
		settings = connectionContext;
		
		String argDataProjectId = StringUtil.k( connectionContext.getText("DataProjectId"), "" );
		String argDatasetId = StringUtil.k(connectionContext.getText("DatasetId"), "");
		String argTableId = StringUtil.k(connectionContext.getText("TableId"), "");
		final boolean useLegacySQL = StringUtil.c(this.settings.getText("UseLegacySQL"), true);
		// The returned array holds project, dataset and table in that order, and its entries
		// replace all three arguments before they are validated.
		final String[] resolvedTableInfo = splitTableName(argDataProjectId, argDatasetId, argTableId, useLegacySQL);

		argDataProjectId = resolvedTableInfo[0];
		argDatasetId = resolvedTableInfo[1];
		argTableId = resolvedTableInfo[2];
		
		String argExpirationTime = settings.getText("ExpirationTime" );
		
		final boolean argIfNotExists = StringUtil.c( connectionContext.getText("IfNotExists"), false);

		if( StringUtil.K(argDataProjectId)) {
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[0]);
		}
		if( StringUtil.K(argDatasetId)) {
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.", new Object[0]);
		}
		if( StringUtil.K(argTableId)) {
			throw ExceptionFactory.create( new ErrorInfo2("TableId required to perform streaming insert"));
		}
		
		// getIndex serves as the count of values stored under a name. ColumnSize, ColumnPrecision
		// and ColumnScale are read at the same positions and are left out of the JSON when empty.
		final int numColumnNames = connectionContext.getIndex("ColumnName");
		if( numColumnNames != connectionContext.getIndex("ColumnType")) {
			throw ExceptionFactory.create( new ErrorInfo2("Must have the same number of column names and types") );
		}
		if( numColumnNames == 0 ) {
			throw ExceptionFactory.create( new ErrorInfo2("New table must have at least one column"));
		}
		if( StringUtil.K( argTableId ) ) {
			throw ExceptionFactory.create( new ErrorInfo2("TableId required to create a table") );
		}

		// build the table resource json
		JsonWriter2 jsonWriter = new JsonWriter2();
		jsonWriter.beginObject()
			.name("kind").stringValue("bigquery#table")
			.name("tableReference").beginObject()
				.name("projectId").stringValue(argDataProjectId)
				.name("datasetId").stringValue(argDatasetId)
				.name("tableId").stringValue(argTableId)
			.endScope();

		// expirationTime is included only when set, and its text is written as a JSON string.
		if (!StringUtil.K(argExpirationTime)) {
			jsonWriter.name("expirationTime").stringValue(argExpirationTime);
		}
		
		jsonWriter.name("schema").beginObject()
			.name("fields").beginArray();

		// a RANGE<T> column type is sent as RANGE with T as its rangeElementType
		for (int i = 0; i < numColumnNames; ++i) {
			String aColumnName = connectionContext.readTextAt("ColumnName", i);
			String aColumnType = connectionContext.readTextAt("ColumnType", i);
			String aColumnSize = connectionContext.readTextAt("ColumnSize", i);
			String aColumnPrecision = connectionContext.readTextAt("ColumnPrecision", i);
			String aColumnScale = connectionContext.readTextAt("ColumnScale", i);
			boolean typeArray = StringUtil.f(aColumnType, "RANGE", false);
			String typeElementType = ""; 
			
			// For a type written as RANGE<DATE>, the text between the first '<' and the first '>'
			// becomes the element type DATE, and the column type sent is plain RANGE.
			if (typeArray) {
				typeElementType = aColumnType.substring(aColumnType.indexOf("<")+1, aColumnType.indexOf(">"));
				aColumnType = "RANGE";
			}

			jsonWriter.beginObject()
				.name("name").stringValue(aColumnName)
				.name("type").stringValue(aColumnType);
			if (typeArray) {
				jsonWriter.name("rangeElementType").beginObject()
					.name("type").stringValue(typeElementType)
					.endScope();
			}
			// Size, precision and scale are written as JSON strings rather than numbers, each one
			// only when it is set.
			if (!StringUtil.K(aColumnSize)) {
				jsonWriter.name("maxLength").stringValue(aColumnSize);
			}
			if (!StringUtil.K(aColumnPrecision)) {
				jsonWriter.name("precision").stringValue(aColumnPrecision);
			}
			if (!StringUtil.K(aColumnScale)) {
				jsonWriter.name("scale").stringValue(aColumnScale);
			}
			jsonWriter.endScope();
		}

		// No endScope is written for the fields array, the schema object or the outer object, so
		// these are still open when close is called.
		jsonWriter.close();

		// post the table resource to the dataset's tables collection
		final UploadRequest uploadRequest = createRequest(StringUtil.P(argDataProjectId) 
				+ "/datasets/" + StringUtil.P(argDatasetId) 
				+ "/tables", "application/json" );
		final RequestExecution requestExecution = new RequestExecution(uploadRequest);
		final HttpTransport httpTransport = new HttpTransport();
		
		final ResponseMapper responseMapper = new ResponseMapper(settings);

		requestExecution.setBody(jsonWriter.toString());

		// A successful response body is not needed; only the error path reads the response,
		// through httpTransport.
		requestExecution.setHandler(new ResponseDiscarder());
		try {
			httpTransport.send(requestExecution, "POST");
		} catch (Exception e) {
			// The status code is read from requestExecution after send throws. A 409 with
			// IfNotExists set falls through to the success marking below.
			if(requestExecution.getStatusCode() == 409 && argIfNotExists) {
				// can ignore this error type when setting "IfNotExists" to true
			} else if(requestExecution.getStatusCode() == 403){
				final String jsonData = httpTransport.getResponseBody();
				// Registers this object as the row handler for the mapped /json/error element, so
				// the mapped message and reason can be raised through handleRow; the wrap below
				// applies if mapping returns normally.
				responseMapper.setRowHandler(this);
				final Hashtable<String, String> responsePropertyValueMappings = new Hashtable<String, String>();
				responsePropertyValueMappings.put("/json/error/message", "message");
				responsePropertyValueMappings.put("/json/error/errors[0]/reason", "reason");
				responseMapper.setMappings(responsePropertyValueMappings);
				responseMapper.map(jsonData, responsePropertyValueMappings, "/json/error", true);
				throw ExceptionFactory.wrap( e );
			} else {
				throw ExceptionFactory.wrap( e );
			}
		} finally {
			// Runs on every path, including the tolerated 409 and each rethrow.
			requestExecution.close();
		}

		connectionContext.setText("Success", "True");
		connectionContext.flush();
	}

	/**
	 * Turns an error response into an exception; rate limit errors are reported separately.
	 */
	@Override
	public void handleRow( ExecutionContext4 connectionContext ) throws SqlException {
		// The stored row carries the values mapped under the names message and reason in execute.
		InsertedRow errorConfig = connectionContext.getStoredValue();
		final String reason = errorConfig.getValue( "reason" );
		final String message = errorConfig.getValue( "message" );
		// Only the exact reason rateLimitExceeded gives a rate-limited error; every other reason,
		// including one that differs only in case, gives a plain error.
		if(reason.equals("rateLimitExceeded")) {
			throw ExceptionFactory.createRateLimited(new ErrorInfo2(message));
		} else {
			throw ExceptionFactory.create(new ErrorInfo2(message));
		}
	}

	/**
	 * Left empty, so batches of error rows raise nothing; only handleRow turns an error into an
	 * exception.
	 */
	@Override
	public void handleRows( ArrayList<InsertedRow> errors ) throws SqlException  {
	}

}
