package ZenteVan;

public class ListTableDataOperation extends ConnectorCommand implements Executable 
{

  @Override
  public String getOperationName() {
    return "";
  }

  @Override
  public void execute(ConnectionContext context) throws ApiException2 
  {
    settings = context;
    String projectId = TextUtil.valueOrDefault(
        settings.getText("DataProjectId"), "");
    String datasetId = TextUtil.valueOrDefault(
        settings.getText("DatasetId"), "");
    String tableId = TextUtil.valueOrDefault(
        settings.getText("TableId"), "");
    String pageToken = TextUtil.valueOrDefault(
    		settings.getText("pageToken"), "");
    String maxResults = TextUtil.valueOrDefault(
        settings.getText("MaxResults"), "");
    String startIndex = TextUtil.valueOrDefault(
        settings.getText("StartIndex"), "");
    String prettyPrint = TextUtil.valueOrDefault(
        settings.getText("prettyPrint"), "");
    
    boolean useLegacySql = TextUtil.toBoolean( 
      settings.getText("UseLegacySQL"), true); 
    String[] sqlName = splitTableName(projectId, datasetId, tableId, useLegacySql); 
    projectId = sqlName[0]; 
    datasetId = sqlName[1]; 
    tableId = sqlName[2]; 
        
    if (TextUtil.isNullOrEmpty(projectId)) 
    {
        throw ErrorFactory2.newErrorWithCode(
          327683, 
                "Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.",
                new Object[0]);
    }
    if (TextUtil.isNullOrEmpty(datasetId)) 
    {
        throw ErrorFactory2.newErrorWithCode(
          327683,
                "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.",
                new Object[0]);
    }
    if (TextUtil.isNullOrEmpty(tableId))
    {
      throw ErrorFactory.wrap(new DriverError("TableId required to list table data"));
    }

    // this url looks like "<project id>/datasets/<dataset id>/tables/<table id>/data"
    StringBuilder serverUrl = new StringBuilder()
          .append(TextUtil.urlEncode(projectId))
          .append("/datasets/")
          .append(TextUtil.urlEncode(datasetId))
          .append("/tables/")
          .append(TextUtil.urlEncode(tableId))
          .append("/data");
    
    readConnectionOptions();
    if (!TextUtil.isNullOrEmpty(pageToken))
    {
      addColumns = false;
    }

    // need to add the query parameters to the URL
    boolean queryStringStarted = false;

    if (!TextUtil.isNullOrEmpty(maxResults))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("maxResults=")
          .append(TextUtil.urlEncode(maxResults));
      queryStringStarted = true;
    }
    
    if (!TextUtil.isNullOrEmpty(pageToken))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("pageToken=")
          .append(TextUtil.urlEncode(pageToken));
      queryStringStarted = true;
    }

    if (!TextUtil.isNullOrEmpty(startIndex))
    {
      serverUrl.append(queryStringStarted ? "&" : "?").append("startIndex=")
          .append(TextUtil.urlEncode(startIndex));
      queryStringStarted = true;
    }

    if (!TextUtil.isNullOrEmpty(prettyPrint))
    {
      serverUrl.append(queryStringStarted ? "&" : "?")
          .append("prettyPrint=").append(TextUtil.urlEncode(prettyPrint));
      queryStringStarted = true;
    }

    // create the request; there is no body to send
    UploadRequest request = createRequest(serverUrl.toString(), null);

    // execute the request
    RequestExecution exec = new RequestExecution(request);
    exec.setHandler(this);
    
    // now process the results of the request
    startParsing(this, false, false);

    try
    {
      exec.execute();
      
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
