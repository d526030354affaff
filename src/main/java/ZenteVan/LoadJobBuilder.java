/*
 * Builds the JSON body of a BigQuery load job from connection settings, posts it to the billing
 * project's jobs endpoint and records the returned job reference in the audit log. execute stores
 * the settings first, since every add step reads them, then calls the add steps in a fixed order.
 * addJobReference opens the configuration and load objects and leaves them open, so the later
 * steps and the raw option passthrough write their fields inside the load object. A missing
 * required setting raises an error before any request is sent.
 */
package ZenteVan;

import java.util.Hashtable;

public class LoadJobBuilder
    extends ConnectorCommand
    implements Command {
  /**
   * Pairs of setting name then JSON field name, read two at a time in execute; for example a
   * Clustering setting is written under clustering. Values are inserted as raw JSON, so each
   * setting must hold a JSON fragment rather than plain text.
   */
  private static final String[] jobOptionKeys =
      {
        "DestinationTableProperties", "destinationTableProperties",
        "DestinationTableSchema", "schema",
        "DestinationEncryptionConfiguration", "destinationEncryptionConfiguration",
        "TimePartitioning", "timePartitioning",
        "RangePartitioning", "rangePartitioning",
        "Clustering", "clustering",
        "SchemaUpdateOptions", "schemaUpdateOptions",
        "ParquetOptions", "parquetOptions",
        "DSBackupProjectionFields", "projectionFields",
        "HivePartitioningOptions", "hivePartitioningOptions",
        "DecimalTargetTypes", "decimalTargetTypes"
      };

  @Override
  public String getName() {
    return "";
  }

  private void addJobReference(JsonWriter2 body)
      throws SqlException {
    // The billing project becomes jobReference.projectId; a blank or missing value stops the load
    // here.
    String billing = StringUtil.orDefault(settings.getText("BillingProjectId"), "");
    if (StringUtil.isBlank(billing)) {
      throw ErrorMessages3.newError(
          "Could not determine ProjectId for the operation. "
              + "Please see the documentation for the ProjectId property.");
    }

    String location = StringUtil.orDefault(settings.getText("Region"), "");
    boolean dryRun = StringUtil.toBoolean(settings.getText("DryRun"), false);

    // The generated job id is kept in the inherited jobId field as well as written into the body.
    jobId = resolveJobId();
    body.beginObject()
        .name("kind")
        .stringValue("bigquery#job")
        .name("jobReference")
        .beginObject()
        .name("projectId")
        .stringValue(billing);

    // location is optional and is written only when Region is set.
    if (!StringUtil.isBlank(location)) {
      body.name("location").stringValue(location);
    }
    // endScope closes jobReference only; configuration and load stay open for the add steps that
    // follow.
    body.name("jobId")
        .stringValue(jobId)
        .endScope()
        .name("configuration")
        .beginObject()
        .name("dryRun")
        .booleanValue(dryRun)
        .name("load")
        .beginObject();
  }

  private void addSourceUris(JsonWriter2 body)
      throws SqlException {
    // SourceURIs holds space-separated URIs, so "a b" yields two entries; an empty setting or a
    // blank first entry fails the check below.
    String[] sourceUris = StringUtil.split(settings.getText("SourceURIs"), ' ');

    if (sourceUris.length == 0 || StringUtil.isBlank(sourceUris[0])) {
      throw ExceptionFactory.create(
          new ErrorInfo2("At least one entry for SourceURIs is required to perform a load."));
    }

    String sourceFormat = settings.getText("SourceFormat");
    boolean ignoreUnknownValues = StringUtil.toBoolean(settings.getText("IgnoreUnknownValues"), false);

    body.name("sourceUris").beginArray();
    for (String uri : sourceUris) {
      body.stringValue(uri);
    }

    body.endScope()
        .name("sourceFormat")
        .stringValue(sourceFormat)
        .name("ignoreUnknownValues")
        .booleanValue(ignoreUnknownValues);
  }

  private void addDestinationTable(JsonWriter2 body)
      throws SqlException {
    // UseLegacySQL defaults to true and is passed to splitTableName, whose three results replace
    // the configured project, dataset and table.
    boolean useLegacySql = StringUtil.toBoolean(settings.getText("UseLegacySQL"), true);
    String destProjectId = StringUtil.orDefault(settings.getText("DataProjectId"), "");
    String dataset = StringUtil.orDefault(settings.getText("DatasetId"), "");
    String tableId = StringUtil.orDefault(settings.getText("DestinationTable"), "");
    if (StringUtil.isBlank(tableId)) {
      throw ExceptionFactory.create(new ErrorInfo2("A DestinationTable must be provided to perform a load."));
    }

    String[] components = splitTableName(destProjectId, dataset, tableId, useLegacySql);
    destProjectId = components[0];
    dataset = components[1];
    tableId = components[2];

    // These checks run on the values splitTableName returned, not on the raw settings.
    if (StringUtil.isBlank(destProjectId)) {
      throw ErrorMessages3.newErrorWithCode(
            327683,
          "Could not determine data ProjectId for the operation. "
              + "Please see the documentation for the ProjectId property.",
          new Object[0]);
    }
    if (StringUtil.isBlank(dataset)) {
      throw ErrorMessages3.newErrorWithCode(
            327683,"Could not determine DatasetId for the operation. "
              + "Please see the documentation for the DatasetId property.",
          new Object[0]);
    }

    // Without settings the job creates the table when needed and appends to it.
    String createDisposition = StringUtil.orDefault(settings.getText("CreateDisposition"), "CREATE_IF_NEEDED");
    String writeDisposition = StringUtil.orDefault(settings.getText("WriteDisposition"), "WRITE_APPEND");

    writeDestinationTable(destProjectId, dataset, tableId, body);
    body.name("createDisposition")
        .stringValue(createDisposition)
        .name("writeDisposition")
        .stringValue(writeDisposition);
  }

  private void addFormatOptions(JsonWriter2 body)
      throws SqlException {
    boolean autodetect = StringUtil.toBoolean(settings.getText("Autodetect"), false);
    int maxBadRecords = StringUtil.toInt(settings.getText("MaximumBadRecords"), 0);

    String csvEncoding = StringUtil.orDefault(settings.getText("CSVEncoding"), "UTF-8");
    String csvNullMarker = StringUtil.orDefault(settings.getText("CSVNullMarker"), "");
    String csvFieldDelimiter = StringUtil.orDefault(settings.getText("CSVFieldDelimiter"), ",");
    String csvQuote = StringUtil.orDefault(settings.getText("CSVQuote"), "\"");
    String csvSkipLeadingRows = settings.getText("CSVSkipLeadingRows");
    boolean allowQuotedNewlines = StringUtil.toBoolean(settings.getText("CSVAllowQuotedNewlines"), false);
    boolean allowJaggedRows = StringUtil.toBoolean(settings.getText("CSVAllowJaggedRows"), false);

    boolean useAvroLogicalTypes = StringUtil.toBoolean(settings.getText("AvroUseLogicalTypes"), true);

    // Uppercased so the format match ignores case; formats other than the three handled below add
    // no options.
    String sourceFormat = StringUtil.orDefault(settings.getText("SourceFormat"), "").toUpperCase();

    if (sourceFormat.equals("NEWLINE_DELIMITED_JSON")) {
      // maxBadRecords is written as a raw number, not as a quoted string.
      body.name("maxBadRecords").rawValue("" + maxBadRecords).name("autodetect").booleanValue(autodetect);
    }

    else if (sourceFormat.equals("CSV")) {
      body.name("maxBadRecords").rawValue("" + maxBadRecords).name("autodetect").booleanValue(autodetect).name
      ("encoding").stringValue(csvEncoding).name("fieldDelimiter").stringValue(csvFieldDelimiter).name
      ("quote").stringValue(csvQuote).name("allowQuotedNewlines").booleanValue(allowQuotedNewlines).name
      ("allowJaggedRows").booleanValue(allowJaggedRows);

      // skipLeadingRows and nullMarker are written only when set, and are left out of the body
      // otherwise.
      if (!StringUtil.isBlank(csvSkipLeadingRows)) {
        body.name("skipLeadingRows").rawValue("" + csvSkipLeadingRows);
      }
      if (!StringUtil.isBlank(csvNullMarker)) {
        body.name("nullMarker").stringValue(csvNullMarker);
      }
    }
    else if (sourceFormat.equals("AVRO")) {
      body.name("useAvroLogicalTypes").booleanValue(useAvroLogicalTypes);
    }
  }

  @Override
  public void execute(ExecutionContext4 context) throws SqlException {
    this.settings = context;

    AuditLog log = (AuditLog) settings.readAttribute("bigqueryaudit");
    String billing = StringUtil.orDefault(settings.getText("BillingProjectId"), "");

    JsonWriter2 body = new JsonWriter2();
    addJobReference(body);
    addSourceUris(body);
    addDestinationTable(body);
    addFormatOptions(body);

    // Blank settings are skipped, so only configured options reach the body.
    for (int i = 0; i < jobOptionKeys.length; i += 2) {
      String value = settings.getText(jobOptionKeys[i]);

      if (StringUtil.isBlank(value)) {
        continue;
      }

      body.name(jobOptionKeys[i + 1]).rawValue(value);
    }

    // Every field has to be written before this point, since the body is sent as text right after.
    body.close();

    String path = StringUtil.projectPath(billing);
    UploadRequest request = createRequest(path + "/jobs", "application/json");
    RequestExecution restCall = new RequestExecution(request);
    HttpTransport client = new HttpTransport();

    String responseBody = "";
    ResponseMapper mapper = new ResponseMapper(settings);
    // Maps response paths to setting names for the mapper; for example /json/jobReference/jobId
    // feeds JobId.
    Hashtable values = new Hashtable<>();

    values.put("/json/jobReference/jobId", "JobId");
    values.put("/json/jobReference/location", "Region");

    try {
      restCall.setBody(body.toString());
      mapper.map(client.execute(restCall, "POST"), values, "/", true);

      // The job reference is taken from the first mapped response row.
      log.recordJob(
          mapper.getRows().get(0).getValue("jobReference_projectId"),
          mapper.getRows().get(0).getValue("jobId"),
          mapper.getRows().get(0).getValue("region"));
    } finally {
      // Closing in finally releases the request even when the call or the mapping fails.
      restCall.close();
    }
  }
}
