package ZenteVan;

import java.util.HashMap;

public class StorageApiReadOperation extends ConnectorCommand implements Command {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(ExecutionContext4 settings) throws SqlException {
        // Assigned first because readConnectionOptions and every later read go through
        // this.settings.
        this.settings = settings;
        this.readConnectionOptions();
        
        String billingProjectId = settings.getText("BillingProjectId");
        String dataProjectId = settings.getText("DataProjectId");
        String datasetId = settings.getText("DatasetId");
        String tableId = settings.getText("TableId");
        boolean useArrowFormat = StringUtil.toBoolean(settings.getText("UseArrowFormat"), false);
        boolean directReadMode = StringUtil.toBoolean(settings.getText("DirectReadMode"), false);

        // Extract the operation Project Id, Dataset Id and Table Id
        String[] parts = splitTableName(dataProjectId, datasetId, tableId, StringUtil.toBoolean(this.settings.getText("UseLegacySQL"), true));
        // From here on the ids are those returned by splitTableName. UseLegacySQL defaults to
        // true.
        dataProjectId = parts[0];
        datasetId = parts[1];
        tableId = parts[2];

        // Fall back to the data Project Id when no billing Project Id is given
        if (StringUtil.isEmpty(billingProjectId)) {
            // Taken after the split, so the fallback uses the resolved data project.
            billingProjectId = dataProjectId;
        }

        // Verify Project Id, Dataset Id and Table Id.
        if (StringUtil.isEmpty(billingProjectId)) {
            // Checked in order, so only the first missing id is reported.
            throw ErrorMessages3.newErrorWithCode(327683, "Could not determine ProjectId for the operation. Please see the documentation for the ProjectId property.");
        } else if (StringUtil.isEmpty(dataProjectId)) {
            throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.");
        } else if (StringUtil.isEmpty(datasetId)) {
            throw ErrorMessages3.newErrorWithCode(327683, "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.");
        } else if (StringUtil.isEmpty(tableId)) {
            throw ExceptionFactory.create(new ErrorInfo2("TableId required to perform Storage API read"));
        }

        // Read selected Field Schema
        int fieldCount = this.settings.getIndex("FieldSchemaMeta");
        String[] fieldSchemas = StringUtil.getValues(this.settings.getCurrentValue(), "FieldSchemaMeta");
        String[] typeSchemas = StringUtil.getValues(this.settings.getCurrentValue(), "TypeSchemaMeta");

        // Direct read mode logic.
        HashMap<String, Integer> fldIndexes = null;
        if (directReadMode) {
            // Maps lower-cased schema names to schema positions. For a duplicate name, the last
            // position wins.
            fldIndexes = new HashMap<String, Integer>();
            for (int i = 0; i < fieldCount; i++) {
                fldIndexes.put(StringUtil.toLower(fieldSchemas[i]), i);
            }
        }

        // Read selected Field Query
        // 'Field' names are remapped names based on query
        fieldQueryNames = StringUtil.getValues(this.settings.getCurrentValue(), "FieldQueryMeta");
        columnQueryNames = StringUtil.getValues(this.settings.getCurrentValue(), "ColumnQueryMeta");
        tableQueryNames = StringUtil.getValues(this.settings.getCurrentValue(), "TableQueryMeta");
        keyIndexNames = StringUtil.getValues(this.settings.getCurrentValue(), "KeyIndexQueryMeta");

        // Default case when field query is not specified.
        if (fieldQueryNames.length == 0) {
            // Without query metadata each field maps to itself. All four arrays are rebuilt to
            // fieldCount entries.
            fieldQueryNames = new String[fieldCount];
            columnQueryNames = new String[fieldCount];
            tableQueryNames = new String[fieldCount];
            keyIndexNames = new String[fieldCount];

            // Set defaults
            for (int i = 0; i < fieldCount; i++) {
                fieldQueryNames[i] = this.settings.readTextAt("FieldSchemaMeta", i);
                columnQueryNames[i] = fieldQueryNames[i];
                tableQueryNames[i] = this.settings.getText("Table"); 
                keyIndexNames[i] = StringUtil.toLower(fieldQueryNames[i]);
            }
        }

        // Now prepare schema
        for (int i = 0; i < fieldCount; i++) {
            int fldIndex = 0;
            if (directReadMode) {
                // In direct read mode every query field name must appear in the schema map. A
                // missing name unboxes null.
                fldIndex = fldIndexes.get(StringUtil.toLower(fieldQueryNames[i]));
            } else {
                fldIndex = i;
            }

            // The column name comes from the query, while type, scale, precision and mode come
            // from the schema position.
            this.addColumn(columnQueryNames[i], 
                this.settings.readTextAt("TypeSchemaMeta", fldIndex), 
                this.settings.readTextAt("ScaleSchemaMeta", fldIndex), 
                this.settings.readTextAt("PrecisionSchemaMeta", fldIndex),
                this.settings.readTextAt("ModeSchemaMeta", fldIndex));
        }

        // Reset again to map field indexes
        columnIndexes.clear();
        // Keys point at schema positions in direct read mode and at query positions otherwise.
        for (int i = 0; i < fieldCount; i++) {
            if (directReadMode) {
                columnIndexes.put(keyIndexNames[i], fldIndexes.get(StringUtil.toLower(fieldQueryNames[i])));
            } else {
                columnIndexes.put(keyIndexNames[i], i);
            }
        }

        // Throw any error recorded while preparing the schema
        if (error != null) {
            // A recorded error is raised before any request is sent.
            throw error;
        }

        // Create standard read session request and execute. Specifying useArrowFormat ensures that the returned data is in Arrow format.
        ReadRequest readRequest = ReadRequest.createReadSessionRequest(billingProjectId, dataProjectId, datasetId, tableId, useArrowFormat);
        RequestExecution exec = readRequest.buildGrpcRequest(this.settings, this.settings.getCurrentValue());
        HttpTransport httpTransport = new HttpTransport();
        byte[] responseBytes = null;
        try
        {
            // Any send failure goes, with the response bytes and headers, to throwStatusError.
            responseBytes = httpTransport.sendBinary(exec, "POST");
        }
        catch (Exception ex)
        {
            // Process error code
            ReadRequest.throwStatusError(exec.getResponseBytes(), exec.getResponseHeaders(), ex, settings);
        }
        finally
        {
            // Close execution
            exec.close();
        }

        // Decode response from the stream. Process the response bytes by first reading the five byte response header and then create the read session response instance.
        int framelength = ReadRequest.readFrameLength(responseBytes, exec.getResponseHeaders(), null, settings);
        com.google.cloud.bigquery.storage.v1.ReadSession response;
        try
        {
            // The payload follows the 5-byte frame header, so decoding starts at offset 5 for
            // framelength bytes.
            response = (com.google.cloud.bigquery.storage.v1.ReadSession)readRequest.decodeResponse(responseBytes, 5, framelength).getRequest();
        }
        catch (Exception ex)
        {
            throw ExceptionFactory.wrap(ex);
        }

        // Avro Schema
        AvroSchema avroSchema = null;

        // Arrow Schema
        ArrowSchema arrowSchema = null;

        // Extract Schema depending on the return format
        if (useArrowFormat)
        {
            // Extract byte array
            byte[] schema = response.getArrowSchema().getSerializedSchema().toByteArray();
            // Parse failures are rewrapped with the parser message.
            try
            {
                MetadataReader2 arrowReader = new MetadataReader2(schema);
                arrowSchema = arrowReader.readColumns(arrowReader.readRecord().readTable());
            }
            catch (Exception ex)
            {
                throw ExceptionFactory.wrap(ex, new ErrorInfo2("Could not process Arrow schema: " + StringUtil.getMessage(ex)));
            }
        }
        else
        {
            // Extract schema string
            String schema = response.getAvroSchema().getSchema();
            AvroSchemaParser avroParser = new AvroSchemaParser();
            avroSchema = avroParser.parse(schema);
        }

        // Nothing to read when no stream is returned.
        boolean isEmtpy = response.getStreamsCount() == 0;
        // With no stream, nothing is stored and StorageStreamName is not set. Otherwise only
        // stream 0 is used.
        if (isEmtpy) {
            // No data found. Don't do anything.
            return;
        }

        // Extract the stream name
        String streamName = response.getStreams(0).getName();

        // Collect the array names
        HashMap<String, String> arrays = new HashMap<String, String>();
        // Array names form a set, and each value equals its key.
        for (int i = 0; i < this.settings.getIndex("ArraySchemaMeta"); i++) {
            String arrayName = this.settings.readTextAt("ArraySchemaMeta", i); 
            arrays.put(arrayName, arrayName);
        }
        
        // Prepare for schema
        FieldSchema root = FieldSchema.createRoot();
        // UnnestArrays defaults to none, which disables unnesting. Any other value enables record
        // flattening. FlattenObjects defaults to true.
        String unnestArr = StringUtil.toLower(StringUtil.defaultIfEmpty(this.settings.getText("UnnestArrays"), "none"));
        boolean flatten = StringUtil.toBoolean(this.settings.getText("FlattenObjects"), true);

        // Field Schema should generate them as per the request.
        unnestData = !unnestArr.equals("none");
        // Both flags are set on the root before it is passed to build.
        root.setFlattenRecords(unnestData);
        root.setIncludeRecords(flatten);
        root = FieldSchema.build(root, fieldSchemas, typeSchemas, arrays);
        // Arrays are built before the schema goes into the read state, which is keyed by stream
        // name. The settings are flushed only after that name is saved.
        root.buildArrays();

        // Save representation of stream in state store (keyed by Stream Name).
        StateStore stateStore = (StateStore)settings.readAttribute("statestore");
        
        // Prepare state store object for data read.
        stateStore.put(streamName, 
            (useArrowFormat) 
                ? new StorageReadState(streamName, this.columnIndexes, root, arrowSchema, unnestArr) 
                : new StorageReadState(streamName, this.columnIndexes, root, avroSchema, unnestArr));
        
        // Save Stream Name.
        this.settings.setText("StorageStreamName", streamName);
        
        // Flush the settings.
        this.settings.flush();
    }
}
