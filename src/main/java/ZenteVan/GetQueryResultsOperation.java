package ZenteVan;

/**
 * A page of the results of a query job (GET queries/{JobId} of the billing project, at Region):
 * the columns of its schema (unless a later page is read, PageToken) and its rows are pushed as
 * QueryJob pushes them, and the key of the next page is handed to the PAGEPROVIDER.
 */
public class GetQueryResultsOperation extends ConnectorCommand implements Command {

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(ExecutionContext4 settings) throws SqlException {
		this.settings = settings;

		jobId = StringUtil.coalesce(settings.getText("JobId"), "");
		location = StringUtil.coalesce(settings.getText("Region"), "");
		String pageToken = StringUtil.coalesce(settings.getText("PageToken"), "");
		String maxResults = StringUtil.coalesce(settings.getText("MaxResults"), "");
		String startIndex = StringUtil.coalesce(settings.getText("StartIndex"), "");

		String billingProjectId = StringUtil.coalesce(settings.getText("BillingProjectId"), "");
		if (StringUtil.isEmpty(billingProjectId))
			billingProjectId = StringUtil.coalesce(settings.getText("DataProjectId"), "");
		if (StringUtil.isEmpty(billingProjectId))
			throw ErrorMessages3.newErrorWithCode(327683,
				"Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.",
				new Object[0]);
		if (StringUtil.isEmpty(jobId))
			throw ExceptionFactory.create(new ErrorInfo2("JobId required to get query results"));

		StringBuilder uri = new StringBuilder()
			.append(StringUtil.urlEncode(billingProjectId)).append("/queries/").append(StringUtil.urlEncode(jobId));
		char separator = '?';
		String[][] query = { { "location", location }, { "maxResults", maxResults }, { "pageToken", pageToken },
			{ "startIndex", StringUtil.isEmpty(pageToken) ? startIndex : "" } };
		for (String[] pair : query) {
			if (!StringUtil.isEmpty(pair[1])) {
				uri.append(separator).append(pair[0]).append('=').append(StringUtil.urlEncode(pair[1]));
				separator = '&';
			}
		}

		readConnectionOptions();
		this.startParsing(this, true, true);
		// a later page has its columns already
		if (!StringUtil.isEmpty(pageToken))
			this.addColumns = false;

		RequestExecution exec = new RequestExecution(createRequest(uri.toString(), null));
		exec.setHandler(this);
		try {
			exec.execute();
			finishParsing();
			if (error != null)
				throw error;
		} finally {
			exec.close();
		}
	}
}
