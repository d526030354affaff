/*
 * Lists the rows of one table. It reads the project, dataset and table ids and the paging options
 * from the execution context, builds a relative request path with an optional query string, and
 * runs the request with this command as the response handler. Parsing is started before the
 * request runs and finished after it, and an error recorded during parsing is rethrown. The
 * request is closed on every path.
 */
package ZenteVan;

public class ListTableDataOperation extends ConnectorCommand implements Command 
{

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(ExecutionContext4 context) throws SqlException 
  {
    // Stored in the shared settings field before any getText call, since every option read below
    // goes through it.
    settings = context;
    String projectId = StringUtil.valueOrDefault(
        settings.getText("DataProjectId"), "");
    String datasetId = StringUtil.valueOrDefault(
        settings.getText("DatasetId"), "");
    String tableId = StringUtil.valueOrDefault(
        settings.getText("TableId"), "");
    String pageToken = StringUtil.valueOrDefault(
    		settings.getText("pageToken"), "");
    String maxResults = StringUtil.valueOrDefault(
        settings.getText("MaxResults"), "");
    String startIndex = StringUtil.valueOrDefault(
        settings.getText("StartIndex"), "");
    String prettyPrint = StringUtil.valueOrDefault(
        settings.getText("prettyPrint"), "");
    
    // UseLegacySQL defaults to true when it is absent; splitTableName's three results replace the
    // ids read above.
    boolean useLegacySql = StringUtil.toBoolean( 
      settings.getText("UseLegacySQL"), true); 
    String[] sqlName = splitTableName(projectId, datasetId, tableId, useLegacySql); 
    projectId = sqlName[0]; 
    datasetId = sqlName[1]; 
    tableId = sqlName[2]; 
        
    // A missing project or dataset id raises a coded error (327683), while a missing table id
    // raises a plain error with no code.
    if (StringUtil.isNullOrEmpty(projectId)) 
    {
        throw ErrorMessages3.newErrorWithCode(
          327683, 
                "Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.",
                new Object[0]);
    }
    if (StringUtil.isNullOrEmpty(datasetId)) 
    {
        throw ErrorMessages3.newErrorWithCode(
          327683,
                "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.",
                new Object[0]);
    }
    if (StringUtil.isNullOrEmpty(tableId))
    {
      throw ExceptionFactory.create(new ErrorInfo2("TableId required to list table data"));
    }

    // this url looks like "<project id>/datasets/<dataset id>/tables/<table id>/data"
    StringBuilder serverUrl = new StringBuilder()
          .append(StringUtil.urlEncode(projectId))
          .append("/datasets/")
          .append(StringUtil.urlEncode(datasetId))
          .append("/tables/")
          .append(StringUtil.urlEncode(tableId))
          .append("/data");
    
    readConnectionOptions();
    // This is cleared after readConnectionOptions, so a request with a pageToken turns addColumns
    // off whatever that call left in it.
    if (!StringUtil.isNullOrEmpty(pageToken))
    {
      addColumns = false;
    }

    // need to add the query parameters to the URL
    boolean queryStringStarted = false;

    // Each non-empty option appends an encoded name=value, with ? before the first and & after
    // that, e.g. maxResults 100 and pageToken abc give .../data?maxResults=100&pageToken=abc.
    if (!StringUtil.isNullOrEmpty(maxResults))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("maxResults=")
          .append(StringUtil.urlEncode(maxResults));
      queryStringStarted = true;
    }
    
    if (!StringUtil.isNullOrEmpty(pageToken))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("pageToken=")
          .append(StringUtil.urlEncode(pageToken));
      queryStringStarted = true;
    }

    if (!StringUtil.isNullOrEmpty(startIndex))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("startIndex=")
          .append(StringUtil.urlEncode(startIndex));
      queryStringStarted = true;
    }

    if (!StringUtil.isNullOrEmpty(prettyPrint))
    {
      serverUrl.append(queryStringStarted ? "&" : "?")
          .append("prettyPrint=").append(StringUtil.urlEncode(prettyPrint));
      queryStringStarted = true;
    }

    // create the request; there is no body to send
    UploadRequest request = createRequest(serverUrl.toString(), null);

    // execute the request
    RequestExecution exec = new RequestExecution(request);
    // This command is both the request handler and the parser target, so response data flows back
    // into its own parsing.
    exec.setHandler(this);
    
    // now process the results of the request
    startParsing(this, false, false);

    try
    {
      exec.execute();
      
      // finishParsing runs only when execute returns normally; a failure found while parsing is
      // held in error rather than thrown, so it is rethrown here.
      finishParsing();
      
      // check to see if error was thrown during parsing
      if (error != null)
      {
        throw error;
      }
    }
    finally
    {
      // make sure any open streams are closed
      exec.close();
    }
  }
}
