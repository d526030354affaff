/*
 * Starts a BigQuery load job that uploads caller-supplied newline-delimited JSON into one table.
 * `execute` reads its inputs from the execution context and resolves the destination project,
 * dataset and table through `splitTableName`. It builds a two-part multipart POST: a JSON job
 * configuration first, then the data. After sending it, it copies the job id and location from the
 * JSON reply back into the context as JobId and Region.
 */
package ZenteVan;

import java.util.Date;
import java.util.Hashtable;

public class BigQueryUploader extends ConnectorCommand implements Command {
   @Override
   public String getName() {
       return "";
   }

   @Override
   public void execute(ExecutionContext4 context) throws SqlException {
       // Assigned first because every later `getText` call and the `ResponseMapper` read from
       // `this.settings`.
       this.settings = context;
 
       requireBillingProjectId();
       String productId = StringUtil.valueOrDefault(this.settings.getText("BillingProjectId"), "");
       String str = StringUtil.valueOrDefault(this.settings.getText("DataProjectId"), "");
       String dataset = StringUtil.valueOrDefault(this.settings.getText("DatasetId"), "");
       String tableFullName = StringUtil.valueOrDefault(this.settings.getText("TableId"), "");
       boolean useLegacyQuery = StringUtil.parseBoolean(this.settings.getText("UseLegacySQL"), true);
 
       // The result is read as a three-element array in the order project, dataset, table, and the
       // indexes below depend on that order.
       String[] arrayName = splitTableName(str, dataset, tableFullName, useLegacyQuery);
       String projectId = arrayName[0];
       String datasetId = arrayName[1];
       String tableId = arrayName[2];
 
       // An empty billing id falls back to the resolved data project, so the URL still gets a
       // project segment when only the data project is known.
       if (StringUtil.isEmpty(productId)) {
         productId = projectId;
       }
 
       // Checks run in the order project, dataset, table, upload data, and the first empty value
       // throws before any request is built.
       if (StringUtil.isEmpty(projectId))
         throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[0]);
       if (StringUtil.isEmpty(datasetId))
         throw ErrorMessages3.newErrorWithCode(327683, "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.", new Object[0]);
       if (StringUtil.isEmpty(tableId))
         throw ExceptionFactory.wrap(new ErrorInfo2("TableId required to perform upload"));
       String uploadData = this.settings.getText("UploadData");
       if (StringUtil.isEmpty(uploadData)) {
         throw ErrorMessages3.newError("UploadData is required");
       }
       String boundary = context.getText("FixedMimeDelimiter");
 
       // Without a FixedMimeDelimiter the boundary embeds the current millisecond time, so
       // separate calls normally get different boundaries.
       if (StringUtil.isEmpty(boundary)) {
         boundary = "ExampleVendor.GoogleBigQuery" + new Date().getTime() + ".ExampleVendor.GoogleBigQuery";
       }
       String base = "https://bigquery.googleapis.com/upload/bigquery/v2/projects/";
       if(!StringUtil.isEmpty(((ConnectionSettings2) context.readAttribute("connection")).getProperty("PrivateEndpointNameBigQuery"))){
            String privateEndpoint = ((ConnectionSettings2) context.readAttribute("connection")).getProperty("PrivateEndpointNameBigQuery");
            base = privateEndpoint + "/upload/bigquery/v2/projects/";
        }
       // The URL is built with the billing project id (`productId`), while the destination project
       // goes into the JSON body. Billing and data projects can therefore differ.
       String postUri = base + StringUtil.encodeSegment(productId) + "/jobs?uploadType=multipart";
       MultipartBuilder multipartBody = new MultipartBuilder();
       multipartBody.setBoundary(boundary);
       multipartBody.setContentType("multipart/related");
       UploadRequest request = createRequest(postUri, null);
       StringBuilder configuration = new StringBuilder();
       configuration.append("{");
       configuration.append("\"kind\":\"bigquery#job\"");
       configuration.append(",\"configuration\": {");
       configuration.append("\"load\": {");
       configuration.append("\"destinationTable\": {");
       configuration.append("\"projectId\": ");
       StringUtil.appendJsonValue(projectId, true, configuration);
       configuration.append(",\"datasetId\": ");
       StringUtil.appendJsonValue(datasetId, true, configuration);
       configuration.append(",\"tableId\": ");
       StringUtil.appendJsonValue(tableId, true, configuration);
       configuration.append("}");
       configuration.append(",\"sourceFormat\": \"NEWLINE_DELIMITED_JSON\"");
       configuration.append("}");
       configuration.append("}");
       configuration.append("}");
       // The configuration part is written before the data part because a multipart upload expects
       // the metadata first and the media second.
       multipartBody.addTextPart(configuration.toString()).addHeader("Content-Type: application/json; charset=UTF-8");
       multipartBody.writeTo(request);
       multipartBody.addTextPart(uploadData).addHeader("Content-Type: application/json; charset=UTF-8");
       multipartBody.writeTo(request);
       RequestExecution execution = new RequestExecution(request);
       HttpTransport trans = new HttpTransport();
       execution.setTransport(trans);
       ResponseMapper responseMapper = new ResponseMapper(this.settings);
       String responseString = "";
       // `execution` is closed in `finally`, so it is released even when `send` throws.
       try {
         responseString = trans.send(execution, "POST");
       } finally {
         execution.close();
       }
       Hashtable map = new Hashtable();
       map.put("/json/jobReference/jobId", "JobId");
       map.put("/json/jobReference/location", "Region");
       responseMapper.map(responseString, map, "/", true);
   }
}
