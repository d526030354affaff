/*
 * Retrieves one job by id. It reads BillingProjectId, JobId and Region from the settings and sends
 * a GET for that job. The jobReference in the JSON reply is then written back as JobId and Region.
 */
package ZenteVan;

import java.util.Hashtable;

public class JobRetriever extends ConnectorCommand implements Command
{
	@Override
	public String getName() {
		return "";
	}
	
	@Override
	public void execute(final ExecutionContext4 settings) throws SqlException {
		this.settings = settings;
		this.requireBillingProjectId();
		final String k = StringUtil.coalesce(this.settings.getText("BillingProjectId"), "");
		this.jobId = StringUtil.coalesce(this.settings.getText("JobId"), "");
		this.location = StringUtil.coalesce(this.settings.getText("Region"), "");
		if (StringUtil.isNullOrEmpty(this.jobId)) {
			throw ExceptionFactory.create(new ErrorInfo2("JobId required to retrieve a job"));
		}
		// Builds a path relative to the request base. For example, project p, job j1 and region US
		// give p/jobs/j1?location=US; the location query is left out when Region is empty.
		final StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.urlEncode(k)).append("/jobs/").append(StringUtil.urlEncode(this.jobId));
		if (!StringUtil.isNullOrEmpty(this.location)) {
			sb.append("?location=").append(StringUtil.urlEncode(this.location));
		}
		final RequestExecution requestExecution = new RequestExecution(this.createRequest(sb.toString(), null));
		final HttpTransport httpTransport = new HttpTransport();
		SqlException ex = null;
		final ResponseMapper responseMapper = new ResponseMapper(this.settings);
		String s = "";
		try {
			s = httpTransport.send(requestExecution, "GET");
		}
		catch (SqlException ex2) {
			// A failed call whose response body is non-empty is still parsed, and its error is
			// kept. That error is thrown only if mapping then fails, and it takes priority over
			// the mapping error.
			if (ExceptionFactory.shouldRethrow(ex2)) {
				throw ExceptionFactory.wrap(ex2);
			}
			ex = ex2;
			s = httpTransport.getResponseBody();
			if (s.length() == 0) {
				throw ExceptionFactory.wrap(ex2);
			}
		}
		finally {
			requestExecution.close();
		}
		final Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("/json/jobReference/jobId", "JobId");
		hashtable.put("/json/jobReference/location", "Region");
		try {
			responseMapper.map(s, hashtable, "/", true);
		}
		catch (SqlException ex3) {
			if (ex != null) {
				throw ex;
			}
			throw ExceptionFactory.wrap(ex3);
		}
	}
}
