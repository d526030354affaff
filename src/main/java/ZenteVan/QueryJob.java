package ZenteVan;

public class QueryJob extends BigQueryJsonHandler implements Command {

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(ExecutionContext4 settings) throws SqlException {
		this.settings = settings;

		asyncQuery = TextUtils.toBoolean(settings.getText("PreferAsync"), false);
		boolean useLegacySql = TextUtils.toBoolean(settings.getText("useLegacySql"), true);
		String pageToken = TextUtils.coalesce(settings.getText("pageToken"), "");
		String prettyPrint = TextUtils.coalesce(settings.getText("prettyPrint"), "");

		String billingProjectId = TextUtils.coalesce(settings.getText("BillingProjectId"), "");
		String dataProjectId = TextUtils.coalesce(settings.getText("DataProjectId"), "");
		String datasetId = TextUtils.coalesce(settings.getText("DatasetId"), "");

		String tableId = settings.getText("TableId");

		if (!TextUtils.isEmpty(tableId)) {
			String[] names = splitTableName(dataProjectId, datasetId, tableId, useLegacySql);
			dataProjectId = TextUtils.coalesce(dataProjectId, names[0]);
			datasetId = TextUtils.coalesce(datasetId, names[1]);
		}

		if (TextUtils.isEmpty(billingProjectId))
			billingProjectId = dataProjectId;

		if (TextUtils.isEmpty(billingProjectId))
			throw ErrorMessages3.newErrorWithCode(327683,
				"Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.",
				new Object[0]);

		if (TextUtils.isEmpty(dataProjectId))
			throw ErrorMessages3.newErrorWithCode(327683,
				"Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.",
				new Object[0]);

		String apiTimeoutStr = settings.getText("ApiTimeout");
		int apiTimeout;
		if (! TextUtils.isEmpty(apiTimeoutStr)) {
			apiTimeout = TextUtils.toInt(apiTimeoutStr, -1);
		} else {
			String timeoutStr = settings.getText("Timeout");

			if (! TextUtils.isEmpty(timeoutStr)) {
				//Timeout is given in seconds - convert it to milliseconds
				apiTimeout = TextUtils.toInt(timeoutStr, -1) * 1000;
			} else {
				//Default timeout of 10 seconds (10000 ms) if no timeout property is set
				apiTimeout = 10000;
			}
		}

		//A timeout of 0 means six hours
		if (apiTimeout == 0) {
			apiTimeout = 6 * 60 * 60 * 1000;
		}

		boolean useQueryCache = TextUtils.toBoolean(settings.getText("UseQueryCache"), true);

		String query = settings.getText("Query");

		if (TextUtils.isEmpty(query)) {
			throw ExceptionFactory.wrap(
				new ErrorInfo2("Query required to execute query job")
			);
		}

		JsonWriter writer = new JsonWriter();
		writer.beginObject()
			.name("kind").stringValue("bigquery#queryRequest")
			.name("query").stringValue(query);

		if (!TextUtils.isEmpty(settings.getText("MaxResults"))) {
			writer.name("maxResults").rawValue(settings.getText("MaxResults"));
		}

		writeDefaultDataset(billingProjectId, dataProjectId, datasetId, writer);

		writer.name("useLegacySql").booleanValue(useLegacySql)
			  .name("timeoutMs").rawValue("" + apiTimeout)
			  .name("useQueryCache").booleanValue(useQueryCache);

		writer.close();

		StringBuilder uriSuffixBuilder = new StringBuilder()
			.append(TextUtils.encodeUrl(billingProjectId)).append("/queries");

		boolean first = true;

		if (!TextUtils.isEmpty(pageToken)) {
			uriSuffixBuilder.append(first ? "?" : "&")
				.append("pageToken=").append(TextUtils.encodeUrl(pageToken));
			first = false;
		}
		if (!TextUtils.isEmpty(prettyPrint)) {
			uriSuffixBuilder.append(first ? "?" : "&")
				.append("prettyPrint=").append(TextUtils.encodeUrl(prettyPrint));
			first = false;
		}

		readConnectionOptions();

		boolean addColumns = true, addDestinationTable;
		addDestinationTable = true;
		this.startParsing(this, addColumns, addDestinationTable);

		// Skip schema reading if this is a pagination iteration
		if (!TextUtils.isEmpty(settings.getText("pageToken")))
			this.addColumns = false;

		UploadRequest request = createRequest(uriSuffixBuilder.toString(), "application/json");
		RequestExecution exec = new RequestExecution(request);
		exec.setHandler(this);
		try {
			exec.writeBody(writer.toString());
			exec.execute();

			finishParsing();
			if (error != null)
				throw error;

		} finally {
			exec.close();
		}
	}
}
