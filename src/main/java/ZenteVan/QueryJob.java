/*
 * Runs one query request: execute reads options from the given context, settles the billing and
 * data project IDs and a timeout, writes a JSON request body, and sends it to the billing
 * project's queries path with optional paging parameters. This object is also the response
 * handler, so parsing starts before the request is sent, finishes after it returns, and an error
 * recorded meanwhile is rethrown. Positional parameters from setParameters go into the body only
 * when non-empty.
 */
package ZenteVan;

public class QueryJob extends ConnectorCommand implements Command {

	/**
	 * Stays null unless setParameters is called; a null or empty set sends neither parameters nor
	 * parameterMode.
	 */
	private QuerySettings parameters;

	/** The values of the query's ? markers, sent with it as positional query parameters. */
	public void setParameters(QuerySettings parameters) {
		this.parameters = parameters;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(ExecutionContext4 settings) throws SqlException {
		this.settings = settings;

		asyncQuery = StringUtil.toBoolean(settings.getText("PreferAsync"), false);
		boolean useLegacySql = StringUtil.toBoolean(settings.getText("useLegacySql"), true);
		String pageToken = StringUtil.coalesce(settings.getText("pageToken"), "");
		String prettyPrint = StringUtil.coalesce(settings.getText("prettyPrint"), "");

		String billingProjectId = StringUtil.coalesce(settings.getText("BillingProjectId"), "");
		String dataProjectId = StringUtil.coalesce(settings.getText("DataProjectId"), "");
		String datasetId = StringUtil.coalesce(settings.getText("DatasetId"), "");

		String tableId = settings.getText("TableId");

		if (!StringUtil.isEmpty(tableId)) {
			// Only when TableId is given are the project and dataset filled, through coalesce,
			// from the names splitTableName derives.
			String[] names = splitTableName(dataProjectId, datasetId, tableId, useLegacySql);
			dataProjectId = StringUtil.coalesce(dataProjectId, names[0]);
			datasetId = StringUtil.coalesce(datasetId, names[1]);
		}

		// With no BillingProjectId the data project is billed, so the first check below fails only
		// when neither ID is set.
		if (StringUtil.isEmpty(billingProjectId))
			billingProjectId = dataProjectId;

		if (StringUtil.isEmpty(billingProjectId))
			throw ErrorMessages3.newErrorWithCode(327683,
				"Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.",
				new Object[0]);

		if (StringUtil.isEmpty(dataProjectId))
			throw ErrorMessages3.newErrorWithCode(327683,
				"Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.",
				new Object[0]);

		String apiTimeoutStr = settings.getText("ApiTimeout");
		int apiTimeout;
		if (! StringUtil.isEmpty(apiTimeoutStr)) {
			// ApiTimeout is taken as milliseconds and wins over Timeout, which is in seconds; e.g.
			// Timeout=30 gives 30000.
			apiTimeout = StringUtil.toInt(apiTimeoutStr, -1);
		} else {
			String timeoutStr = settings.getText("Timeout");

			if (! StringUtil.isEmpty(timeoutStr)) {
				//Timeout is given in seconds - convert it to milliseconds
				apiTimeout = StringUtil.toInt(timeoutStr, -1) * 1000;
			} else {
				//Default timeout of 10 seconds (10000 ms) if no timeout property is set
				apiTimeout = 10000;
			}
		}

		//A timeout of 0 means six hours
		if (apiTimeout == 0) {
			// 6 * 60 * 60 * 1000 = 21,600,000 milliseconds, applied whether the 0 came from
			// ApiTimeout or Timeout.
			apiTimeout = 6 * 60 * 60 * 1000;
		}

		boolean useQueryCache = StringUtil.toBoolean(settings.getText("UseQueryCache"), true);

		String query = settings.getText("Query");

		if (StringUtil.isEmpty(query)) {
			throw ExceptionFactory.wrap(
				new ErrorInfo2("Query required to execute query job")
			);
		}

		JsonWriter2 writer = new JsonWriter2();
		writer.beginObject()
			.name("kind").stringValue("bigquery#queryRequest")
			.name("query").stringValue(query);

		if (parameters != null && parameters.size() > 0) {
			InsertQueryJob job = new InsertQueryJob();
			job.setParameters(parameters);
			// InsertQueryJob writes the parameter values into this same body, before parameterMode
			// is added.
			job.writeQueryParameters(writer);
			writer.name("parameterMode").stringValue("POSITIONAL");
		}

		if (!StringUtil.isEmpty(settings.getText("MaxResults"))) {
			// Written raw, so the MaxResults text goes into the JSON unquoted.
			writer.name("maxResults").rawValue(settings.getText("MaxResults"));
		}

		writeDefaultDataset(billingProjectId, dataProjectId, datasetId, writer);

		writer.name("useLegacySql").booleanValue(useLegacySql)
			  .name("timeoutMs").rawValue("" + apiTimeout)
			  .name("useQueryCache").booleanValue(useQueryCache);

		writer.close();

		StringBuilder uriSuffixBuilder = new StringBuilder()
			.append(StringUtil.urlEncode(billingProjectId)).append("/queries");

		// Picks "?" for the first query-string parameter and "&" after it; e.g. pageToken abc and
		// prettyPrint false give "proj/queries?pageToken=abc&prettyPrint=false".
		boolean first = true;

		if (!StringUtil.isEmpty(pageToken)) {
			uriSuffixBuilder.append(first ? "?" : "&")
				.append("pageToken=").append(StringUtil.urlEncode(pageToken));
			first = false;
		}
		if (!StringUtil.isEmpty(prettyPrint)) {
			uriSuffixBuilder.append(first ? "?" : "&")
				.append("prettyPrint=").append(StringUtil.urlEncode(prettyPrint));
			first = false;
		}

		readConnectionOptions();

		boolean addColumns = true, addDestinationTable;
		addDestinationTable = true;
		// startParsing runs before the request is sent and finishParsing after it returns, with
		// this object set as the response handler in between.
		this.startParsing(this, addColumns, addDestinationTable);

		// Skip schema reading if this is a pagination iteration
		if (!StringUtil.isEmpty(settings.getText("pageToken")))
			this.addColumns = false;

		UploadRequest request = createRequest(uriSuffixBuilder.toString(), "application/json");
		RequestExecution exec = new RequestExecution(request);
		exec.setHandler(this);
		try {
			exec.writeBody(writer.toString());
			exec.execute();

			finishParsing();
			// An error stored while the response was handled is rethrown only after finishParsing
			// has run.
			if (error != null)
				throw error;

		} finally {
			// Closes the execution whether the call, parsing or the rethrow succeeded or threw.
			exec.close();
		}
	}
}
