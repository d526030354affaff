package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class StreamingInsert extends ConnectorCommand implements Command, RowHandler {
  private SqlException lastError;

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void execute(ExecutionContext4 executionContext) throws SqlException
  {
    this.settings = executionContext;

    String projectId = StringUtil.orDefault(this.settings.getText("DataProjectId"), "");
    String datasetId = StringUtil.orDefault(this.settings.getText("DatasetId"), "");
    String tableId = StringUtil.orDefault(this.settings.getText("TableId"), "");
    String request = executionContext.getText("Request");
    String loggingBatchId = executionContext.getText("LoggingBatchId");

    String[] parts = null;

    parts = splitTableName(projectId, datasetId, tableId, StringUtil.booleanOrDefault(this.settings.getText("UseLegacySQL"), true));
    projectId = parts[0];
    datasetId = parts[1];
    tableId = parts[2];
    if (StringUtil.isEmpty(projectId))
      throw ErrorMessages3.newError("Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.");
    if (StringUtil.isEmpty(datasetId))
      throw ErrorMessages3.newError("Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.");
    if (StringUtil.isEmpty(tableId))
      throw ExceptionFactory.create(new ErrorInfo2("TableId required to perform streaming insert"));
    if (StringUtil.isEmpty(request))
      throw ExceptionFactory.create(new ErrorInfo2("Request data required to perform streaming insert"));
    if (StringUtil.isEmpty(loggingBatchId)) {
      throw ExceptionFactory.create(new ErrorInfo2("Logging ID required to perform streaming insert"));
    }
    String response = "";

    ResponseMapper mapper = new ResponseMapper(this.settings);

    UploadRequest uploadRequest = createRequest(
      StringUtil.encodePathSegment(projectId) + "/datasets/" + StringUtil.encodePathSegment(datasetId) + "/tables/" + StringUtil.encodePathSegment(tableId) + "/insertAll", "application/json");

    uploadRequest.setLoggingBatchId(loggingBatchId);

    RequestExecution execution = new RequestExecution(uploadRequest);

    HttpTransport transport = new HttpTransport();
    Hashtable mappings = new Hashtable();
    try
    {
      execution.setBody(request);

      response = transport.send(execution, "POST");
    } catch (SqlException ex) {
      this.lastError = ex;
      String errorBody = transport.getResponseBody();
      // collect the error details from the response body into lastError
      mapper.setRowHandler(this);
      mappings.put("/json/error/message", "message");
      mappings.put("/json/error/errors[0]/reason", "reason");
      mapper.setMappings(mappings);
      try {
        mapper.map(errorBody, mappings, "/json/error", true);
      }
      catch (Exception ignored) {
      }
      throw this.lastError;
    } finally {
      execution.close();
    }

    mappings.put("/json/insertErrors/index", "index");
    mappings.put("/json/insertErrors/errors/reason", "reason");
    mappings.put("/json/insertErrors/errors/location", "region");
    mappings.put("/json/insertErrors/errors/message", "message");
    mapper.setMappings(mappings);
    mapper.map(response, null, "/json/insertErrors", true);
  }

  @Override
  public void handleRow(ExecutionContext4 executionContext) throws SqlException
  {
    InsertedRow row = executionContext.getStoredValue();
    String reason = row.getValue("reason");
    String message = row.getValue("message");

    // rate limit errors are put in front of the chain
    if (reason.equals("rateLimitExceeded"))
      this.lastError = ExceptionFactory.chain(new ErrorInfo2(message), this.lastError);
    else
      this.lastError = ExceptionFactory.wrap(this.lastError, new ErrorInfo2(message));
  }

  @Override
  public void handleRows(ArrayList<InsertedRow> rows) throws SqlException
  {
  }
}
