/*
 * Lists the tables of a dataset over HTTP. It checks the project and dataset ids, builds a GET
 * path with paging parameters and sends it. The JSON response is then mapped into result rows,
 * along with list-level header values, through a ResponseMapper.
 */
package ZenteVan;

import java.util.Hashtable;

/**
 * API Request: Get list of tables.
 */
public class TableListRequest extends ConnectorCommand implements Command
{

    @Override
    public String getName() {
        return "";
    }


    @Override
    public void execute(ExecutionContext4 settings) throws SqlException {
        this.settings = settings;

        // The required ids are checked before the request path is built.
        requireDataProjectId();
        requireDatasetId();

        String dataProjectId = StringUtil.valueOrDefault(this.settings.getText("DataProjectId"), "");
        String datasetId = StringUtil.valueOrDefault(this.settings.getText("DatasetId"), "");
        String pageToken = StringUtil.valueOrDefault(this.settings.getText("pageToken"), "");
        // Without maxResults, 1000 is sent. A missing pageToken becomes empty and is left out of
        // the query.
        String maxResults = StringUtil.valueOrDefault(this.settings.getText("maxResults"), "1000");

        StringBuilder sb = new StringBuilder();
        // Each part is URL-encoded. For example, ids "p" and "d" with no token give
        // "p/datasets/d/tables?maxResults=1000".
        sb.append(StringUtil.urlEncode(dataProjectId));
        sb.append("/datasets/").append(StringUtil.urlEncode(datasetId));
        sb.append("/tables?maxResults=").append(StringUtil.urlEncode(maxResults));
        if (!StringUtil.isEmpty(pageToken)) {
            sb.append("&pageToken=").append(StringUtil.urlEncode(pageToken));
        }
        String remotePath =  sb.toString();

        UploadRequest fleInfo = createRequest(remotePath, null);

        RequestExecution httpInfo = new RequestExecution(fleInfo);
        HttpTransport httpClient = new HttpTransport();
        String httpResponseBody = null;

        try {
            httpResponseBody = httpClient.send(httpInfo, "GET");
        } finally {
            httpInfo.close();
        }

        ResponseMapper jf = new ResponseMapper(this.settings);
        // Maps the list-level JSON paths to the column names they are stored under.
        Hashtable<String,String> head = new Hashtable<String, String>();
        head.put("/json/kind", "List_Kind");
        head.put("/json/etag", "List_Etag");
        head.put("/json/nextPageToken", "List_NextPageToken");
        head.put("/json/totalItems", "List_TotalItems");
        // Rows come from the array at /json/tables.
        jf.map(httpResponseBody, head, "/json/tables", true);
    }
}
