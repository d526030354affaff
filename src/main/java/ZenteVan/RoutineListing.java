/*
 * Lists the routines of a dataset through a paged REST GET and maps the JSON reply into the
 * command's result. The required-parameter checks run first. Then the relative URL is built from
 * encoded parameters, and the request is executed and closed. ResponseMapper maps the list-level
 * fields and each entry under /json/routines.
 */
package ZenteVan;

import java.util.Hashtable;

/**
 * Gets a list of routines in the specified dataset.<br>
 */
public class RoutineListing extends ConnectorCommand implements Command
{
	/** {@inheritDoc} */
	@Override
	public String getName()
	{
		return ""; //$NON-NLS-1$
	}
	
	/** {@inheritDoc} */
	@Override
	public void execute(ExecutionContext4 cm) throws SqlException
	{
		// settings is assigned first because every parameter read below goes through it.
		this.settings = cm;
		
		requireDataProjectId();
		
		requireDatasetId();
		
		String ProjectId = StringUtil.valueOrDefault(this.settings.getParameter("DataProjectId"), ""); //$NON-NLS-1$
        String DatasetId = StringUtil.valueOrDefault(this.settings.getParameter("DatasetId"), ""); //$NON-NLS-1$
        String pageToken = StringUtil.valueOrDefault(this.settings.getParameter("pageToken"), ""); //$NON-NLS-1$
        String maxResults = StringUtil.valueOrDefault(this.settings.getParameter("maxResults"), "1000"); //$NON-NLS-1$ $NON-NLS-2$
        String filter = this.settings.getParameter("filter"); //$NON-NLS-1$
		
		String URL;
		// Each segment is URL-encoded; with project p, dataset d and no page token or filter, the
		// result is p/datasets/d/routines?maxResults=1000.
		StringBuilder urlBuilder = new StringBuilder(StringUtil.urlEncode(ProjectId))
		.append("/datasets/").append(StringUtil.urlEncode(DatasetId)) //$NON-NLS-1$
		.append("/routines?maxResults=").append(StringUtil.urlEncode(maxResults)); //$NON-NLS-1$
		if(!StringUtil.isEmpty(pageToken))
		{
			urlBuilder.append("&pageToken=").append(StringUtil.urlEncode(pageToken)); //$NON-NLS-1$
		}
		if(!StringUtil.isEmpty(filter))
		{
			urlBuilder.append("&filter=").append(StringUtil.urlEncode(filter)); //$NON-NLS-1$
		}
		URL = urlBuilder.toString();
		
		UploadRequest req = createRequest(URL, null);
		RequestExecution execution = new RequestExecution(req);
		HttpTransport transport = new HttpTransport();
		
		String response = null;
		
		try
		{
		    response = transport.execute(execution, "GET"); //$NON-NLS-1$
		}
		finally
		{
			// The execution is closed even when the GET throws, and the exception still
			// propagates.
			execution.close();
		}
		
		// bind response to result set
		ResponseMapper rsm = new ResponseMapper(this.settings);
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("/json/kind", "List_Kind"); //$NON-NLS-1$ $NON-NLS-2$
		properties.put("/json/etag", "List_Etag"); //$NON-NLS-1$ $NON-NLS-2$
		// The next page token is mapped so that a caller can pass it back as the pageToken
		// parameter to fetch the next page.
		properties.put("/json/nextPageToken", "List_NextPageToken"); //$NON-NLS-1$ $NON-NLS-2$
		properties.put("/json/totalItems", "List_TotalItems"); //$NON-NLS-1$ $NON-NLS-2$
		
		rsm.map(response, properties, "/json/routines", true); //$NON-NLS-1$
	}
}
