/*
 * Sends authenticated requests to the BigQuery REST API and turns the streamed JSON reply into
 * column metadata rows, data rows and paging keys. Response bytes arrive in onTransfer and go to a
 * TextDecoder, which hands characters to write(); write() feeds them to a JsonTokenizer whose
 * events reach the listener passed to startParsing. onStartElement and onEndElement rebuild the
 * schema as a FieldSchema tree, emit one metadata row per column through settings, and at "rows"
 * pass tokens to a row builder until the rows array ends. Callbacks cannot throw, so they store
 * failures in error and stop handling elements once it is set. startParsing must run before any
 * transfer, and finishParsing after the last one.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectorCommand implements CharWriter, ParserCallback, JsonListener {
    /**
     * First failure seen by a callback; onStartElement and onEndElement return at once while it is
     * non-null, and buildFieldMapping rethrows it.
     */
    protected SqlException error = null;
    /**
     * Source of every connection option read through getText or readTextAt, and sink for emitted
     * rows through getStoredValue, newValue and flush.
     */
    protected ExecutionContext4 settings;

    protected String projectId;

    protected String jobId;

    protected String location;

    protected boolean flattenObjects;

    protected boolean unnestData;

    protected boolean unnestArrays;

    /**
     * When true, column rows are buffered in columnRows instead of being flushed at once, and a
     * page token or an incomplete job makes parsing abort.
     */
    protected boolean asyncQuery = false;

    /**
     * Buffered async column rows; they are replayed at the "rows" element or in finishParsing, so
     * they come before any data row.
     */
    protected ArrayList<InsertedRow> columnRows = null;

    protected boolean auditEnabled = false;

    private JsonTokenizer tokenizer;

    private TextDecoder textDecoder;

    private String contentType = "json";

    /**
     * When false, addColumn records only the column's ordinal in columnIndexes and emits no
     * metadata row.
     */
    protected boolean addColumns = true;

    /**
     * Set once column metadata has been produced, so ensureColumns is not run a second time at
     * "rows" or in finishParsing.
     */
    protected boolean columnsDone = false;

    /**
     * Maps an alias to override text of the form "Type" or "Type:NativeType", which addColumn
     * splits at the first colon.
     */
    protected HashMap<String, String> typeOverrides = new HashMap<String, String>();

    /**
     * Used as a set: each key column name maps to itself, and only containsKey is checked.
     */
    protected HashMap<String, String> keyColumns = new HashMap<String, String>();

    /**
     * The four query name arrays are filled in startParsing and indexed by column ordinal, so all
     * must have an entry for every column.
     */
    protected String[] fieldQueryNames;

    protected String[] columnQueryNames;

    protected String[] tableQueryNames;

    protected String[] keyIndexNames;

    /**
     * Cursor into the schema tree: addChild moves it down to a new field and getParent moves it
     * back up, so it always points at the node whose fields are being read.
     */
    protected FieldSchema schema;

    /**
     * Created when the "rows" element starts; it receives every value and token until it reports
     * that it is idle.
     */
    protected JsonTokenHandler rowBuilder;

    protected boolean inRows;

    protected boolean inErrors;

    /**
     * rowPosition counts rows read so far, starting from the RowPosition setting; readLimit is the
     * row cap, where -1 means no cap.
     */
    protected int rowPosition, readLimit = -1;
    /**
     * A field's name, type and mode are collected here as they are read and are committed to the
     * tree at a "fields" start or at the field's closing brace.
     */
    protected String pendingFieldName, pendingFieldType, pendingFieldMode;
    /**
     * Set after a RANGE type so the nested type element inside the range object is ignored and its
     * closing brace is not taken as the end of a field.
     */
    private boolean inRange = false;

    /**
     * "jobId|pageToken|location|" once a page token is read; an empty value means there is no
     * further page.
     */
    public String pageKey = "";

    /**
     * Last scalar value with quotes stripped; onStartElement clears it, so an end element sees
     * only its own value.
     */
    public String currentValue;
    public StringBuilder textBuffer = new StringBuilder();

    boolean queryPassthrough = false;
    boolean nativeDataTypes = false;

    protected AuditLog auditLogger;

    protected PageDownloadQueue queryPageBuffer;

    /**
     * Count of open "fields" arrays; a value above zero means the parser is inside the schema.
     */
    int fieldDepth = 0;
    /**
     * Cleared at every "{"; set by the first "}" after it, so later closing braces only climb the
     * tree instead of committing a field again.
     */
    boolean schemaRecorded = false;

    /**
     * Maps a column key to its ordinal; its size gives the next ordinal in addColumn, and the row
     * builder uses it as its field map.
     */
    HashMap columnIndexes = new HashMap();

    /**
     * Builds a fixed driver identifier with the edition inside angle brackets, then appends a
     * space and the application name only when one is given.
     */
    public static void addUserAgent(UploadRequest request, String applicationName, String edition) {
        String userAgent = "Examplesoft BigQuery Driver/25.0.9539.0"
                + "(GPN:Examplesoft; <" + edition + ">)";
        if (!StringUtil.isNullOrEmpty(applicationName)) {
            userAgent = userAgent + " " + applicationName;
        }

        request.setUserAgent(userAgent);
    }

    /**
     * Uses the FixedJobId setting when it is non-empty; otherwise a new id from
     * StringUtil.generateId, so each call can return a different id.
     */
    protected String resolveJobId() throws SqlException {
        String fixedJobId = settings.getText("FixedJobId");
        return (!StringUtil.isNullOrEmpty(fixedJobId)) ? fixedJobId : StringUtil.generateId();
    }

    protected UploadRequest createRequest(String path, String body) throws SqlException {
        this.requireAccessToken();
        String accessToken = StringUtil.ifEmpty(settings.getText("OAuthAccessToken"), "");
        UploadRequest request = new UploadRequest(settings.getCurrentValue(), (ConnectionSettings2) settings.readAttribute("connection"));

        String bigQueryEndpoint = "https://bigquery.googleapis.com/bigquery/v2/projects/";
        // A private endpoint value E replaces the public host, giving E +
        // "/bigquery/v2/projects/", so E must hold the scheme and host with no trailing slash.
        if (!StringUtil.isNullOrEmpty(((ConnectionSettings2) settings.readAttribute("connection")).getProperty("PrivateEndpointNameBigQuery"))) {
            String endpoint = ((ConnectionSettings2) settings.readAttribute("connection")).getProperty("PrivateEndpointNameBigQuery");
            bigQueryEndpoint = endpoint + "/bigquery/v2/projects/";
        }

        request.setUrl(path.startsWith("https://") || path.startsWith("http://") ? path : (bigQueryEndpoint + path));
        request.setAuthorization("Bearer " + accessToken);
        if (!StringUtil.isNullOrEmpty(body)) {
            request.setBody(body);
        }

        ConnectorCommand.addUserAgent(request, settings.getText("ApplicationName"), settings.getText("Edition"));

        return request;
    }

    /**
     * Returns {project, dataset, table}, starting from the defaults and an empty table for null.
     * In triple-token mode "p:d.t" gives [p, d, t]. Otherwise "d.t" gives [defaultProject, d, t],
     * "p.d.t" gives [p, d, t], and four or more dot-separated parts throw.
     */
    public static String[] splitTableName(String defaultProjectId, String defaultDatasetId, String tableName, boolean requireTripleToken) throws SqlException {
        String[] resultParts = new String[]{defaultProjectId, defaultDatasetId, StringUtil.orDefault(tableName, "")};

        if (requireTripleToken) {
            if (resultParts[2].contains(":")) {
                String[] splitColon = StringUtil.split(resultParts[2], ":");
                resultParts[0] = splitColon[0];
                resultParts[2] = splitColon[1];
            }
            if (resultParts[2].contains(".")) {
                String[] splitDot = StringUtil.split(resultParts[2], ".");
                resultParts[1] = splitDot[0];
                resultParts[2] = splitDot[1];
            }
        } else {
            if (resultParts[2].contains(".")) {
                String[] splitDot = StringUtil.split(resultParts[2], ".");
                if (splitDot.length == 2) {
                    resultParts[1] = splitDot[0];
                    resultParts[2] = splitDot[1];
                } else if (splitDot.length == 3) {
                    resultParts[0] = splitDot[0];
                    resultParts[1] = splitDot[1];
                    resultParts[2] = splitDot[2];
                } else {
                    throw ExceptionFactory.create(new ErrorInfo2("Invalid table name " + resultParts[2] + "."));
                }
            }
        }

        return resultParts;
    }

    /**
     * Each require method throws a coded error when its setting is null or empty and does nothing
     * otherwise.
     */
    protected void requireAccessToken() throws SqlException {
        if (StringUtil.isNullOrEmpty(settings.getText("OAuthAccessToken"))) {
            throw ErrorMessages3.newErrorWithCode(196611, "Cannot execute this action without an OAuthAccessToken", new Object[0]);
        }
    }

    protected void requireDataProjectId() throws SqlException {
        if (StringUtil.isNullOrEmpty(settings.getText("DataProjectId"))) {
            throw ErrorMessages3.newErrorWithCode(327683,
                    "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[0]);
        }
    }

    protected void requireBillingProjectId() throws SqlException {
        if (StringUtil.isNullOrEmpty(settings.getText("BillingProjectId"))) {
            throw ErrorMessages3.newErrorWithCode(327683,
                    "Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.", new Object[0]);
        }
    }

    protected void requireDatasetId() throws SqlException {
        if (StringUtil.isNullOrEmpty(settings.getText("DatasetId"))) {
            throw ErrorMessages3.newErrorWithCode(327683,
                    "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.", new Object[0]);
        }
    }

    /**
     * Writes a defaultDataset object only when datasetId is set, adding projectId only when that
     * is non-empty. With no dataset and QueryPassthrough on, the billing and data projects must be
     * equal or the call throws.
     */
    protected void writeDefaultDataset(String billingProjectId, String datasetProjectId, String datasetId, JsonWriter2 json) throws SqlException {
        if (!StringUtil.isNullOrEmpty(datasetId)) {
            json.name("defaultDataset").beginObject();
            json.name("datasetId").stringValue(datasetId);
            if (!StringUtil.isNullOrEmpty(datasetProjectId)) {
                json.name("projectId").stringValue(datasetProjectId);
            }
            json.endScope();
        } else if (StringUtil.toBoolean(settings.getText("QueryPassthrough"), false) && !datasetProjectId.equals(billingProjectId)) {
            throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "Cannot query when QueryPassthrough=true with different BillingProjectId and ProjectId settings. This is only allowed when QueryPassthrough=false because query tables are qualified internally. BillingProjectId must be cleared and all queries must use fully qualified table names."));
        }
    }

    /**
     * All three ids are written as given, with no check for empty values.
     */
    protected void writeDestinationTable(String datasetProjectId, String datasetId, String tableName, JsonWriter2 json) {
        json.name("destinationTable").beginObject()
                .name("projectId").stringValue(datasetProjectId)
                .name("datasetId").stringValue(datasetId)
                .name("tableId").stringValue(tableName)
                .endScope();
    }

    /**
     * Must run before columns are added, since addColumn reads keyColumns, typeOverrides and
     * nativeDataTypes. TypeOverrideAlias and TypeOverrideType are parallel lists read at the same
     * index.
     */
    protected void readConnectionOptions() throws SqlException {
        this.queryPassthrough = StringUtil.toBoolean(settings.getText("QueryPassthrough"), false);

        int loops = settings.getIndex("KeyColumns");
        for (int i = 0; i < loops; i++) {
            String key = settings.readTextAt("KeyColumns", i);
            if (!StringUtil.isNullOrEmpty(key)) {
                keyColumns.put(key, key);
            }
        }

        // Parse type overrides to map the alias to the type override (eg AliasId -> INT64)
        for (int i = 0; i < settings.getIndex("TypeOverrideAlias"); i++) {
            typeOverrides.put(settings.readTextAt("TypeOverrideAlias", i), settings.readTextAt("TypeOverrideType", i));
        }

        this.nativeDataTypes = StringUtil.toBoolean(settings.getText("SupportNativeDataType"), false);
    }

    // we need to build the schema for nested objects before we parse the data
    // so that we can appropriately create columns and flatten records
    protected void buildNestedSchema() throws SqlException {
        // Each FieldSchemaMeta entry adds a top-level child. NestedSchemaMeta holds ";"-separated
        // "type,name,repeated" triples, so "STRING,a,false;INT64,b,true" gives names [a], types
        // [STRING] and repeated {b: "true"}.
        for (int i = 0; i < settings.getIndex("FieldSchemaMeta"); i++) {
            // build blank columns
            schema.addChild(settings.readTextAt("FieldSchemaMeta", i), settings.readTextAt("TypeSchemaMeta", i), settings.readTextAt("ModeSchemaMeta", i));

            // build nested substructures
            String nested = settings.readTextAt("NestedSchemaMeta", i);
            if (!nested.equals("")) {
                String[] nestedFields = nested.split(";");

                ArrayList<String> names = new ArrayList();
                ArrayList<String> types = new ArrayList();
                HashMap<String, String> repeated = new HashMap();
                for (String field : nestedFields) {
                    String[] nestedArray = field.split(",");
                    if (nestedArray[2].equals("true")) {
                        repeated.put(nestedArray[1], nestedArray[2]);
                    } else {
                        names.add(nestedArray[1]);
                        types.add(nestedArray[0]);
                    }
                }

                // Walks to the last child of the root so the nested fields are attached under the
                // last top-level entry rather than under the root.
                FieldSchema parent = this.schema;
                if (this.schema != null && this.schema.getFirstChild() != null) {
                    parent = this.schema.getFirstChild();
                    while (parent.getNextSibling() != null) {
                        parent = parent.getNextSibling();
                    }
                }

                FieldSchema.build(parent, names.toArray(new String[names.size()]), types.toArray(new String[types.size()]), repeated);
            }
        }
    }

    /**
     * Adds columns in query order, taking each column's type, scale, precision and mode from the
     * schema entry with the same field name. With schema [a, b], query fields [b, a] and aliases
     * [x, y], column x gets b's metadata and y gets a's. Each fieldQueryNames entry must be a
     * FieldSchemaMeta name, or unboxing the null lookup throws.
     */
    protected void buildFieldMapping() throws SqlException {
        // Detects name change in query results vs source table
        // Alias for column name is set here.
        int numFields = settings.getIndex("FieldSchemaMeta");
        if (numFields == 0) {
            return; // early exit
        }

        int[] mappedFields = new int[numFields];

        HashMap schemaCols = new HashMap();
        for (int i = 0; i < numFields; i++) {
            schemaCols.put(settings.readTextAt("FieldSchemaMeta", i), i);
        }

        for (int i = 0; i < numFields; i++) {
            mappedFields[i] = ((Integer) schemaCols.get(settings.readTextAt("FieldQueryMeta", i)));
        }

        // addColumn takes each ordinal from columnIndexes.size(), so this loop yields ordinals 0,
        // 1, 2 in query order and reads the matching alias and table name.
        for (int i = 0; i < numFields; i++) {
            int idx = (Integer) schemaCols.get(this.fieldQueryNames[i]);

            this.addColumn(this.columnQueryNames[i], settings.readTextAt("TypeSchemaMeta", idx),
                    settings.readTextAt("ScaleSchemaMeta", idx), settings.readTextAt("PrecisionSchemaMeta", idx),
                    settings.readTextAt("ModeSchemaMeta", idx));
        }

        columnsDone = true;

        // Populate the columnIndexes hash.
        columnIndexes.clear();
        // The indexes addColumn stored are replaced: each key index name now maps to the schema
        // position of its query field, not to the query ordinal.
        for (int i = 0; i < settings.getIndex("FieldSchemaMeta"); i++) {
            columnIndexes.put(keyIndexNames[i], schemaCols.get(fieldQueryNames[i]));
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * Adds one column per leaf that has a full name, stopping early if addColumn has recorded an
     * error. If there are no such leaves, a single nullable STRING dummy column is added so the
     * result always has at least one column.
     */
    protected void ensureColumns() {
        FieldSchema currentLeaf = this.schema.firstLeaf();
        boolean hasFields = false;
        while (currentLeaf != null && error == null) {
            if (currentLeaf.getFullName() != null) {
                hasFields = true;
                addColumn(currentLeaf.getFullName(), currentLeaf.getType(), null, null, currentLeaf.getMode());
            }
            currentLeaf = currentLeaf.nextLeaf();
        }

        if (!hasFields) {
            // Add a fake column when there are no columns
            addColumn("no_columns_dummy", "STRING", null, null, "NULLABLE");
        }
        columnsDone = true;
    }

    /**
     * Exact, case-sensitive match: a lowercase "timestamp" or any unlisted type returns 0.
     */
    public static int getTypeCode(String bigqueryType) {
        if (bigqueryType.equals("TIMESTAMP")) {
            return 1;
        } else if (bigqueryType.equals("TIME")) {
            return 3;
        } else if (bigqueryType.equals("DATE")) {
            return 2;
        } else if (bigqueryType.equals("DATETIME")) {
            return 4;
        } else if (bigqueryType.equals("NUMERIC")) {
            return 5;
        } else if (bigqueryType.equals("BIGNUMERIC")) {
            return 6;
        } else if (bigqueryType.equals("INTERVAL")) {
            return 7;
        } else if (bigqueryType.equals("RANGE")) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * Empty or null becomes STRING and legacy names become standard ones before REPEATED wraps the
     * result, e.g. ("INTEGER", "repeated") gives "ARRAY<INT64>".
     */
    public static String getSqlType(String bigqueryType, String mode) {
        String type = StringUtil.ifEmpty(bigqueryType, "STRING");

        if (type.equals("INTEGER")) {
            type = "INT64";
        } else if (type.equals("FLOAT") || type.equals("DOUBLE")) {
            type = "FLOAT64";
        } else if (type.equals("BOOLEAN")) {
            type = "BOOL";
        }

        if (StringUtil.equalsIgnoreCase(mode, "REPEATED")) {
            return "ARRAY<" + type + ">";
        }
        return type;
    }

    /**
     * Repeated mode is checked first, so an unnested repeated INT64 still maps to long. Fixed
     * scale and precision go with the types that have them: 38/9 for numeric, 76/38 for
     * bignumeric, scale 6 for timestamp and datetime, and 3 for time. Unknown types throw, and
     * mode must not be null.
     */
    public static void setColumnMetadata(InsertedRow info, String dataType, String mode, boolean unnestData) throws SqlException {
        // repeated fields are strings unless the array data is unnested
        String lowerType = StringUtil.toLowerCase(dataType);
        if (mode.equalsIgnoreCase("repeated") && !unnestData) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("string")) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("integer") || lowerType.equals("int64")) {
            info.setProperty("DataTypeName", "long");
        } else if (lowerType.equals("float") || lowerType.equals("float64")) {
            info.setProperty("DataTypeName", "double");
        } else if (lowerType.equals("boolean") || lowerType.equals("bool")) {
            info.setProperty("DataTypeName", "boolean");
        } else if (lowerType.equals("timestamp")) {
            info.setProperty("DataTypeName", "datetime");
            info.setProperty("Scale", "6");
            info.setProperty("other:timestamp", "True");
        } else if (lowerType.equals("date")) {
            info.setProperty("DataTypeName", "date");
        } else if (lowerType.equals("time")) {
            info.setProperty("Scale", "3");
            info.setProperty("DataTypeName", "time");
        } else if (lowerType.equals("datetime")) {
            info.setProperty("DataTypeName", "datetime");
            info.setProperty("Scale", "6");
        } else if (lowerType.equals("numeric")) {
            info.setProperty("DataTypeName", "decimal");
            info.setProperty("Precision", "38");
            info.setProperty("Scale", "9");
        } else if (lowerType.equals("bignumeric")) {
            info.setProperty("DataTypeName", "decimal");
            info.setProperty("Precision", "76");
            info.setProperty("Scale", "38");
        } else if (lowerType.equals("bytes")) {
            info.setProperty("DataTypeName", "binary-base64");
        } else if (lowerType.equals("geography")) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("json")) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("interval")) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("range")) {
            info.setProperty("DataTypeName", "string");
        } else if (lowerType.equals("struct") || lowerType.equals("array") || lowerType.equals("record")) {
            info.setProperty("DataTypeName", "string");
        } else {
            throw ErrorMessages3.newError("Invalid data type '{0}' found in Google BigQuery response.", lowerType);
        }
    }

    /**
     * Passes the scale through only for types that carry one; for every other type it returns an
     * empty string.
     */
    public static String getScaleForType(String scale, String dataType) {
        String lowerType = StringUtil.toLowerCase(dataType);

        if (lowerType.equals("timestamp")
                || lowerType.equals("time")
                || lowerType.equals("datetime")
                || lowerType.equals("numeric")
                || lowerType.equals("bignumeric")) {
            return scale;
        } else {
            return "";
        }
    }

    public static String getPrecisionForType(String precision, String dataType) {
        String lowerType = StringUtil.toLowerCase(dataType);

        if (lowerType.equals("numeric") || lowerType.equals("bignumeric")) {
            return precision;
        } else {
            return "";
        }
    }

    /**
     * Emits one metadata row per column. In async mode it fills a fresh value and buffers it;
     * otherwise it fills the stored value and flushes it at once. A failure is stored in error
     * rather than thrown, and the column's index is recorded whether or not a row was emitted.
     */
    protected void addColumn(String columnName, String dataType, String scale, String precision, String mode) {
        int ordinal = columnIndexes.size();

        if (addColumns) {
            InsertedRow info = null;

            if (asyncQuery) {
                info = settings.newValue();
            } else {
                info = settings.getStoredValue();
            }

            try {
                // Query aliases and table names take priority over the given name and the Table
                // setting whenever the arrays are non-empty, so they must reach this ordinal.
                String queryColumnName = this.columnQueryNames != null && this.columnQueryNames.length != 0 ? this.columnQueryNames[ordinal] : columnName;
                String tableName = this.tableQueryNames != null && this.tableQueryNames.length != 0 ? this.tableQueryNames[ordinal]
                        : settings.getText("Table");

                info.setProperty("ColumnName", queryColumnName);
                info.setProperty("TableName", tableName);

                if (this.keyColumns.containsKey(columnName)) {
                    info.setProperty("IsKey", "true");
                } else {
                    info.setProperty("IsKey", "false");
                }

                // set mode
                info.setProperty("other:mode", mode);

                info.setProperty("other:dataType", dataType);

                // Add native data type.
                if (this.nativeDataTypes) {
                    info.setProperty("SystemDataType", ConnectorCommand.getSqlType(dataType, mode));
                }

                // Only the uppercase names BYTES and STRING match; such columns report
                // Integer.MAX_VALUE as their size.
                if (StringUtil.toBoolean(settings.getText("SupportUnboundedColumns"), false) && (dataType.equals("BYTES") || dataType.equals("STRING"))) {
                    info.setProperty("ColumnSize", "2147483647");
                }

                // Assign the data type
                if (this.typeOverrides.containsKey(columnName)) {
                    // Override "DECIMAL:NUMERIC" sets DataTypeName to "DECIMAL", and
                    // SystemDataType to "NUMERIC" only when native types are on. DataTypeName
                    // keeps the case of the text, and only the comparison below uses uppercase.
                    String overrideText = this.typeOverrides.get(columnName);
                    int colonIndex = overrideText.indexOf(':');

                    String overrideDataType = null;
                    String overrideNativeType = null;

                    if (colonIndex == -1) {
                        overrideDataType = overrideText;
                    } else {
                        overrideDataType = overrideText.substring(0, colonIndex);
                        overrideNativeType = overrideText.substring(colonIndex + 1);
                    }

                    if (!StringUtil.isNullOrEmpty(overrideNativeType) && this.nativeDataTypes) {
                        info.setProperty("SystemDataType", overrideNativeType);
                    }

                    if (!StringUtil.isNullOrEmpty(overrideDataType)) {
                        info.setProperty("DataTypeName", overrideDataType);
                        overrideDataType = overrideDataType.toUpperCase();
                        // Scale and precision given by the schema win; if they are empty, the
                        // defaults depend on the source type, so a bignumeric column overridden as
                        // DECIMAL still gets 76/38 rather than 38/9.
                        if (overrideDataType.equals("DECIMAL") || overrideDataType.equals("NUMERIC")) {

                            if (StringUtil.equalsIgnoreCase(dataType, "bignumeric")) {
                                info.setProperty("Precision", StringUtil.isNullOrEmpty(precision) ? "76" : precision);
                                info.setProperty("Scale", StringUtil.isNullOrEmpty(scale) ? "38" : scale);
                            } else {
                                // numeric
                                info.setProperty("Precision", StringUtil.isNullOrEmpty(precision) ? "38" : precision);
                                info.setProperty("Scale", StringUtil.isNullOrEmpty(scale) ? "9" : scale);
                            }
                        } else if (overrideDataType.equals("DATETIME") || overrideDataType.equals("TIMESTAMP")) {
                            // datetime
                            info.setProperty("Scale", (StringUtil.isNullOrEmpty(scale) ? "6" : scale));
                        } else if (overrideDataType.equals("TIME")) {
                            // time
                            info.setProperty("Scale", (StringUtil.isNullOrEmpty(scale) ? "3" : scale));
                        }
                    }
                } else {
                    ConnectorCommand.setColumnMetadata(info, dataType, mode, this.unnestData);
                }

                // Set whether required
                if (mode.equalsIgnoreCase("Required")) {
                    info.setProperty("Required", "true");
                } else {
                    info.setProperty("Required", "false");
                }

                info.setProperty("IsReadOnly", "false");

                // generated description
                info.setProperty("Description", "This is a generated column, no description is available.");

                info.setProperty("@isschema", "true");

                // Buffered rows are replayed at "rows" or in finishParsing, so metadata always
                // comes before data even though the schema is read first.
                if (asyncQuery) {
                    if (columnRows == null) {
                        columnRows = new ArrayList<InsertedRow>();
                    }
                    columnRows.add(info);
                } else {
                    settings.flush();
                }
            } catch (Exception ex) {
                error = ExceptionFactory.wrap(ex);
            }
        }

        // key by the query's key index name, else by the lower-cased column name
        String testName = (this.keyIndexNames == null || this.keyIndexNames.length == 0) ? StringUtil.toLowerCase(columnName) : this.keyIndexNames[ordinal];
        columnIndexes.put(testName, ordinal);
    }

    private void abortAsyncQuery(String action) {

        try {
            settings.getStoredValue().remove("*");
            settings.setText("@iserror", "true");
            settings.setText("Action", action);
            settings.setText("Region", this.location);
            settings.setText("JobId", this.jobId);
            settings.flush();
        } catch (SqlException ex2) {
        }

        columnsDone = true;
        error = ErrorMessages3.formatWithSource("GoogleBigQueryCore",
                "Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.", new Object[0]);
    }

    // CharWriter
    @Override
    public void write(char[] chars, int offset, int length) throws Exception {
        // Characters decoded by the TextDecoder built in startParsing arrive here; parsing runs
        // right after each write so events fire while the response is still streaming.
        tokenizer.write(chars, offset, length);
        tokenizer.parse();
    }

    // ParserCallback - not used
    @Override
    public void onConnected(int code, String description) {
    }

    @Override
    public void onConnectionStatus(String event, int code, String description) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onDisconnected(int code, String description) {
    }

    // ParserCallback
    @Override
    public void onStatus(int code, String description) {
        // A nonzero status is kept only when no earlier error exists, so the first failure wins.
        if (code != 0) {
            if (error == null) {
                error = ExceptionFactory.create(new ErrorInfo2(description));
            }
        }
    }

    @Override
    public void onHeader(String field, String value) {
        // Any content type that contains "json" is normalised to "json"; other values are kept as
        // they are so onTransfer can name them in its error.
        if (StringUtil.equalsIgnoreCase(field, "Content-type")) {
            if (value.contains("json")) {
                this.contentType = "json";
            } else {
                this.contentType = value;
            }
        }
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onLog(String message, int level, String logType) {
    }

    @Override
    public void onTransfer(int direction, byte[] data, int offset, int length) {
        // Bytes are decoded only while no error exists. A non-JSON body stops decoding with an
        // error, and decoder failures are stored rather than thrown.
        if (direction == 1 && error == null) { // IOChunk
            if (!contentType.equals("json")) {
                error = ErrorMessages3.newErrorWithCodeAndSource(ErrorCategory.DATA_SOURCE, 327685,
                        "Invalid JSON markup. Expected json, but instead found [{0}].", contentType);
                return;
            }

            try {
                textDecoder.decode(data, offset, length);
            } catch (SqlException ex2) {
                error = ex2;
            } catch (Exception ex) {
                error = ExceptionFactory.wrap(ex, new ErrorInfo2("Error decoding text: " + StringUtil.getMessage(ex)));
            }
        }
    }

    /**
     * Flushes bytes the decoder still holds, then checks the row builder. If no "rows" element
     * arrived, columns are built from whatever schema was read here, and buffered async column
     * rows are flushed.
     */
    public void finishParsing() throws SqlException {
        try {
            textDecoder.finish();
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex, new ErrorInfo2("Error decoding text: " + StringUtil.getMessage(ex)));
        }

        // load the row if there is one
        if (this.rowBuilder != null) {
            this.rowBuilder.checkError();
        }

        // create the columns if none were created yet
        if (!columnsDone) {
            ensureColumns();
            if (columnRows != null) {
                for (InsertedRow columnInfo : columnRows) {
                    settings.getStoredValue().copyFrom(columnInfo);
                    settings.flush();
                }
            }
        }
    }

    /**
     * Reads the options and prepares the tokenizer, decoder and schema root; it must run before
     * any data arrives. UnnestArrays "none" (the default) turns both unnest flags off, "data" (any
     * case) turns both on, and any other value turns on only unnestArrays.
     */
    public void startParsing(Object currentPage, boolean auditEnabled, boolean schemaFromResponse) throws SqlException {
        this.auditLogger = (AuditLog) settings.readAttribute("bigqueryaudit");

        this.auditEnabled = auditEnabled;

        this.flattenObjects = StringUtil.toBoolean(settings.getText("FlattenObjects"), true);

        String unnestMode = StringUtil.toLowerCase(StringUtil.ifEmpty(settings.getText("UnnestArrays"), "none"));
        this.unnestArrays = !unnestMode.equals("none");
        this.unnestData = unnestMode.equals("data");

        this.fieldQueryNames = StringUtil.getStringArray(settings.getCurrentValue(), "FieldQueryMeta");
        this.columnQueryNames = StringUtil.getStringArray(settings.getCurrentValue(), "ColumnQueryMeta");
        this.tableQueryNames = StringUtil.getStringArray(settings.getCurrentValue(), "TableQueryMeta");
        this.keyIndexNames = StringUtil.getStringArray(settings.getCurrentValue(), "KeyIndexQueryMeta");

        // Tokenizer events go to currentPage, which must be a JsonListener or the cast throws.
        this.tokenizer = new JsonTokenizer((JsonListener) currentPage);
        tokenizer.setValidate(false);
        tokenizer.config("CacheContent=false");
        // With bracket events on, "{" and "}" reach the element callbacks as element names, which
        // the schema parsing below relies on.
        tokenizer.config("FireEventsOnBrackets=true");

        // The decoder writes decoded characters back into this object through write().
        textDecoder = new TextDecoder("utf-8", this);

        this.schema = FieldSchema.createRoot();
        this.schema.setFlattenRecords(this.unnestArrays);
        this.schema.setIncludeRecords(this.flattenObjects);
        this.rowPosition = StringUtil.toInt(settings.getText("RowPosition"), 0);
        this.readLimit = StringUtil.toInt(settings.getText("ReadLimit"), -1);

        // When the schema comes from settings metadata rather than the response, the tree and
        // column mapping are built now. When data is unnested, the mapping is built in either
        // case.
        if (!schemaFromResponse) {
            buildNestedSchema();
        }

        if (this.unnestData || !schemaFromResponse) {
            buildFieldMapping();
        }
    }

    /**
     * Expects a non-empty token. "null" becomes Java null and "\"abc\"" becomes abc, while numbers
     * and booleans are returned unchanged.
     */
    public String stripQuotes(String token) {
        // converts JSON null to Java null
        if (token.equals("null")) {
            return null;
        }
        // strips the quotes from a JSON string
        if (token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"') {
            return token.substring(1, token.length() - 1);
        }
        return token;
    }

    // JsonListener
    @Override
    public void onValue(String value) {
        // The row builder gets the raw token with quotes, while currentValue always holds the
        // stripped form.
        if (this.inRows) {
            this.rowBuilder.onValue(value);
        }
        this.currentValue = stripQuotes(value);

    }

    @Override
    public void onStartElement(String element) {
        if (this.error != null) {
            return;
        }

        // When a page buffer is attached, it is sized to StoragePageSize (default 10000) times the
        // column count, e.g. 3 columns give 30000 slots.
        if (element.equals("kind")) {
            try {
                this.queryPageBuffer = (PageDownloadQueue) settings.readAttribute("QueryPageBuffer");

                if (this.queryPageBuffer != null) {
                    int initialLength = StringUtil.toInt(settings.getCurrentValue().getValue("StoragePageSize"), 10000);
                    this.queryPageBuffer.initialize(initialLength * this.columnQueryNames.length, this.columnQueryNames);
                }
            } catch (SqlException ex) {
                this.error = ex;
            }
        }

        if (this.inRows) {
            this.rowBuilder.onStartToken(element);
        }

        // start schema
        if (element.equals("{")) {
            // A new object starts, so its first closing brace may commit a pending field.
            schemaRecorded = false;
        }

        // A "fields" array that follows a field's name, type and mode belongs to a record, so that
        // field is committed and the cursor moves into it to take the inner fields as children.
        if (element.equals("fields")) { // fields
            fieldDepth++;
            if (pendingFieldName != null) {
                // returns new schema object
                schema = schema.addChild(pendingFieldName, pendingFieldType, pendingFieldMode);
                pendingFieldName = null;
                pendingFieldType = null;
                pendingFieldMode = null;
            }
        } else if (element.equals("rows")) { // rows
            if (!this.columnsDone) {
                this.ensureColumns();
            }
            this.schema.buildArrays();
            this.rowBuilder = this.unnestData ? new ArrayRowBuilder() : new JsonRowBuilder();
            this.rowBuilder.setContext(settings);
            this.rowBuilder.setFieldMap(this.columnIndexes);
            this.rowBuilder.setSubtreeSizes(this.schema.getSubtreeSizes());
            this.rowBuilder.setChildCounts(this.schema.getLeafCounts());
            this.rowBuilder.setNullable(this.schema.getRepeatedFlags());
            this.rowBuilder.setColumns(this.schema.getColumnNames());
            this.rowBuilder.setFieldTypes(this.schema.getFieldTypes());
            this.rowBuilder.setRowLimit(readLimit);
            this.rowBuilder.setRowCount(rowPosition);
            this.rowBuilder.setSchema(schema);
            this.rowBuilder.setQueue(queryPageBuffer);

            this.inRows = true;

            try {
                // Buffered async column rows are flushed before the first data row is built.
                if (this.asyncQuery && columnRows != null) {
                    for (InsertedRow columnInfo : this.columnRows) {
                        settings.getStoredValue().copyFrom(columnInfo);
                        settings.flush();
                    }
                }
            } catch (SqlException ex) {
                this.error = ex;
            }
        } else if (element.equals("errorResult") || element.equals("errors")) {
            // start
            this.inErrors = true;
        }

        // Cleared so an element whose value is an object or array does not see a stale scalar when
        // it ends.
        this.currentValue = null;

    }

    @Override
    public void onEndElement(String element) {
        if (this.error != null) {
            return;
        }

        // While rows are open every end token goes to the row builder; once it turns idle, the row
        // count is saved and pending rows are flushed.
        if (this.inRows) {
            this.rowBuilder.onEndToken(element);
            this.inRows = !this.rowBuilder.isIdle();

            if (this.inRows) {
                return;
            }

            this.rowPosition = this.rowBuilder.getRowCount();
            this.rowBuilder.flush();

            // Output counts as truncated when the cap is reached (readLimit 100 and 100 rows read)
            // or when no page token was seen.
            boolean truncated = (this.readLimit != -1 && this.rowPosition >= this.readLimit) || StringUtil.isNullOrEmpty(this.pageKey);

            // With unnested data the next page is set only here, with the row count appended, e.g.
            // "j1|t|EU|" after 250 rows becomes "j1|t|EU|250".
            if (this.unnestData && !truncated) {
                pageKey = pageKey + rowPosition;
                try {
                    FunctionLibrary lib = (FunctionLibrary) settings.readAttribute("PAGEPROVIDER");
                    lib.setNextPage(pageKey);
                } catch (SqlException ex2) {
                }
            }

            return;
        }

        // end
        if (element.equals("fields")) {
            fieldDepth--;
        }

        // Inside the schema, name, type and mode values are held until a brace or a nested
        // "fields" commits them.
        if (fieldDepth > 0) { // in schema
            if (element.equals("name")) {
                pendingFieldName = currentValue;
            } else if (element.equals("type") && !inRange) {
                pendingFieldType = currentValue;
                // A RANGE field's inner object has its own type element, which must not replace
                // RANGE.
                if (pendingFieldType.equals("RANGE")) {
                    inRange = true;
                }
            } else if (element.equals("mode")) {
                pendingFieldMode = currentValue;
            } else if (element.equals("}")) { // lazy-build schema object
                if (inRange) {
                    // this ‘}‘ is the end of the range object, not ‘fields‘ array nor a field object
                    inRange = false;
                } else {
                    // set to grandparent object if once visited children
                    if (!schemaRecorded) {
                        // For a plain field, the first brace adds it, moving the cursor to the new
                        // child, and getParent moves back. For a record whose children are already
                        // committed, schemaRecorded is set, so the brace only climbs one level.
                        if (pendingFieldName != null) {
                            schema = schema.addChild(pendingFieldName, pendingFieldType, pendingFieldMode);
                            pendingFieldName = null;
                            pendingFieldType = null;
                            pendingFieldMode = null;
                            inRange = false;
                        }
                        schemaRecorded = true;
                    }
                    schema = schema.getParent();
                }
            }
        } else { // outside the schema
            // In async mode a page token aborts the query. Otherwise the key uses the jobId and
            // location read before the token, empty if none was read, e.g. "j1|t|EU|". With
            // unnested data the next page is set when the rows end.
            if (element.equals("pageToken")) {
                if (this.asyncQuery) {
                    abortAsyncQuery("WaitForJob");
                    return;
                }
                pageKey = StringUtil.ifEmpty(jobId, "") + "|" + currentValue +
                        "|" + StringUtil.ifEmpty(location, "") + "|";

                if (!unnestData) {
                    try {
                        FunctionLibrary lib = (FunctionLibrary) settings.readAttribute("PAGEPROVIDER");
                        lib.setNextPage(pageKey);
                    } catch (SqlException ex2) {
                    }
                }
            } else if (element.equals("jobId")) {
                this.jobId = currentValue;
            } else if (element.equals("projectId")) {
                this.projectId = currentValue;
            } else if (element.equals("location")) {
                // The job is recorded for audit only when jobId and projectId were already read
                // before location and all three are non-empty.
                this.location = currentValue;
                if (this.auditEnabled) {
                    if (!StringUtil.isNullOrEmpty(jobId) &&
                            !StringUtil.isNullOrEmpty(projectId) &&
                            !StringUtil.isNullOrEmpty(location)) {
                        try {
                            auditLogger.recordJob(projectId, jobId, location);
                        } catch (Exception ex) {
                            this.error = ExceptionFactory.wrap(ex);
                        }
                    }
                }

            } else if (element.equals("jobComplete") && currentValue.equals("false")) {
                // A reply reporting that the job is not yet complete aborts with WaitForJob, as
                // does a responseTooLarge reason read inside an errors section.
                abortAsyncQuery("WaitForJob");
            } else if (this.inErrors && element.equals("reason") && currentValue.contains("responseTooLarge")) {
                abortAsyncQuery("TooLarge");
            }
        }
    }

    /**
     * Raw tokens, text and document boundaries are not used; element and value events carry all
     * the work.
     */
    @Override
    public void onToken(String token) {
    }

    @Override
    public void onText(String text) {
    }

    @Override
    public void onStartDocument() {
    }

    @Override
    public void onEndDocument() {
    }
}
