package ZenteVan;

import java.util.Hashtable;

public class QueryReader
    extends TableListing
{

    protected Logger2 logger;
    protected FunctionLibrary pageProvider;
    protected boolean useStorageApi;
    protected boolean queryPassthrough;
    protected boolean useLegacySql;
    protected String jobId = "noJob";
    protected boolean retryUnnestData;

    /**
     * Reads out the BigQueryOptions option and parses it into a Hashtable of options
     *
     * @param parameter Connection settings
     * @return Hashtable of options determined from connection
     * @throws SqlException Invalid Option specified
     */
    protected static Hashtable<String, String> parseOptions(ConnectionSettings2 parameter) throws SqlException
    {
        Hashtable<String, String> options = new Hashtable();
        String[] opts = StringUtil.split(parameter.get("BigQueryOptions"), ",");
        if (opts == null) {
            return options;
        }
        if (StringUtil.isEmpty(opts[0])) {
            return options;
        }
        for (String opt : opts) {
            String[] pair = StringUtil.split(opt, "=");
            if (pair.length != 2 || !pair[0].startsWith("gbqo")) {
                throw ExceptionFactory.create(new ErrorInfo2(327683, "Invalid Option specified: " + opt));
            }
            options.put(pair[0], pair[1]);
        }
        return options;
    }

    protected String getErrorReason(InsertedRow job) throws SqlException
    {
        String error = null;
        String[] fields = job.findKeys("status_error*_reason");
        for (String field : fields) {
            String reason = job.get(field);
            if (StringUtil.isEmpty(error)) {
                error = reason; // Store first error returned
            }
            if ("responseTooLarge".equals(reason)) {
                error = reason; // responseTooLarge takes precedence
                break;
            }
        }
        return error;
    }

    protected void applyDatasetDefaults() throws SqlException
    {
        if (queryPassthrough || query == null || query.getTable() == null) {
            TableListing.setDefaults(params, null, null);
        }
        else {
            ConnectionHandle2 handle
                = query.getTable();
            TableListing.setDefaults(params, handle.getProjectId(), handle.getDatasetId());
        }
    }

    protected void rejectAwsAzureRegion(String region, String jobId) throws SqlException
    {
        boolean isRemote = region.startsWith("aws-") || region.startsWith("azure-");
        if (!isRemote) {
            return; // Local region
        }
        try {
            if (StringUtil.equalsIgnoreCase(this.jobId, "noJob")) {
                this.params.set("JobId", jobId);
            }
            else {
                this.params.set("JobId", this.jobId);
            }
            this.params.set("Region", region);
            this.session.fetchAll(new JobCancelRequest(), this.params);
        }
        catch(SqlException ex) {}
        if (useStorageApi) {
            throw ExceptionFactory.create(new ErrorInfo2("UseStorageAPI=true is not supported when reading tables stored in AWS or Azure."));
        }
        else {
            throw ExceptionFactory.create(new ErrorInfo2("DestinationTable cannot write to a table in an AWS or Azure dataset."));
        }
    }

    /** The statement's setup (see TableListing.prepare) and the settings of its read (initSettings). */
    @Override
    protected void prepare() throws SqlException
    {
        super.prepare();
        initSettings();
    }

    /**
     * Whether this call's page was served by resuming a read (a Storage API page, or an interrupted
     * read's stage, readNextPage), so nothing is left to run; a page of job results sets its job,
     * page token and region for the read.
     */
    protected boolean isFinished() throws SqlException
    {
        return readNextPage();
    }

    /**
     * Runs the statement: a later page resumes where the last one stopped; a query in passthrough,
     * or one writing a DestinationTable, runs as an inserted job polled until done, whose results
     * are read; any other runs as a query job (in the Storage API's page size and asynchronously
     * when UseStorageAPI is set), its next pages read by their job, page token and region.
     */
    @Override
    protected void execute() throws SqlException
    {
        prepare();
        resolveParameters();
        if (isFinished()) {
            return;
        }
        applyDatasetDefaults();
        if (StringUtil.isEmpty(this.params.get("Query")) && this.query != null) {
            this.params.set("Query", this.query.getText());
        }
        if (this.queryPassthrough || !StringUtil.isEmpty(this.params.get("DestinationTable"))) {
            submitJob(this.useStorageApi, this.retryUnnestData);
        }
        else {
            configureReadMode(this.useStorageApi);
        }
    }

    protected void initSettings() throws SqlException
    {
        this.logger = connection.getLogger();
        this.queryPassthrough = ConnectionStringParser.isQueryPassthrough(this.session);
        this.params.set("QueryPassthrough", StringUtil.fromBoolean(this.queryPassthrough));
        this.useLegacySql = StringUtil.parseBoolean(this.params.get("useLegacySQL"), true);
        this.useStorageApi = StringUtil.parseBoolean(this.params.get("UseStorageAPI"), true);
        this.pageProvider = (FunctionLibrary) this.session.getObject("PAGEPROVIDER");
    }

    protected boolean readNextPage() throws SqlException
    {
        String pageToken = this.params.get("rows@next");
        BigQueryRetry retryData = BigQueryRetry.fromContext(this.session);
        //Is Retryable
        if (StringUtil.isEmpty(pageToken) || pageToken.startsWith("bqretry|")) {
            if (retryData == null) {
                return false; // No additional pages
            }
            retryData.restoreTo(this.params);
            switch (retryData.getStage()) {
                case 1: { // Re-invoke readQueryResults
                    this.useStorageApi = StringUtil.parseBoolean(this.params.get("RetryUseStorageAPI"), true);
                    this.retryUnnestData = StringUtil.parseBoolean(this.params.get("RetryUnnestData"), false);
                    this.jobId = this.params.get("JobId");
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: waiting for job to complete");
                    }
                    readQueryResults(this.useStorageApi, this.retryUnnestData);
                    break;
                }
                case 2: { // Re-attempt Storage API read
                    this.retryUnnestData = StringUtil.parseBoolean(this.params.get("RetryUnnestData"), false);
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: creating new Storage API session");
                    }
                    readDirect(true, this.retryUnnestData);
                    break;
                }
                case 3: { // Restore Storage API data
                    String sessionInfo = this.params.get("RetrySessionInfo");
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: reading first page of Storage API session");
                    }
                    restoreRows(null, sessionInfo);
                    break;
                }
                case 4: { // Re-run readPage operation
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: reading first page of job results");
                    }
                    this.operation = new GetQueryResultsOperation();
                    break;
                }
                case 5: { // Restart query with new temporary dataset
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: creating temporary dataset");
                    }
                    createTempDataset();
                    break;
                }
                case 6: { // Re-execute query with temporary destination table
                    if (this.logger != null) {
                        this.logger.log(2, Messages.RESUME_QUERY, "Resuming interrupted query: re-executing with DestinationTable");
                    }
                    return false;
                }
            }
            return true;
            
        } else if (pageToken.startsWith("storage|")) {
            if (this.iterator == null) {
                this.params.set("StorageStreamName", StringUtil.splitAll(pageToken, '|')[1]);
                restoreIterator();
            }
            if (this.iterator == null) {
                resumeStorageRows(pageToken,
                    StringUtil.parseInt(this.params.get("StoragePageSize"), 10000),
                    retryData.getLastPushedRow());
                return true;
            }
            String[] fields = StringUtil.splitAll(pageToken, '|');
            if (fields.length != 3) {
                throw ExceptionFactory.create(new ErrorInfo2("Invalid Storage API page token: " + pageToken));
            }
            long lastPushedPage = StringUtil.parseLong(fields[2], 0L);
            boolean gotoNextPage;
            try {
                gotoNextPage = this.iterator.waitForRow(Integer.MAX_VALUE);
            }
            catch(Exception ex) {
                closeIteratorState();
                throw ExceptionFactory.wrap(ex);
            }
            if (gotoNextPage) {
                advanceStoragePage(fields[1], lastPushedPage);
            }
            else {
                cancelStorageRead();
            }
            return true;
        }
        else {
            String[] fields = StringUtil.split(pageToken, "|");
            this.jobId = fields[0];
            this.params.set("jobId", this.jobId);
            this.params.set("PageToken", fields[1]);
            this.params.set("Region", fields[2]);
            this.params.set("RowPosition", fields[3]);
            return false;
        }
    }

    protected void configureTableRead(boolean useStorageApi, boolean unnestData) throws SqlException
    {
        if (!StringUtil.isEmpty(query.getTable().getDatasetId())) {
            this.params.set("DatasetId", query.getTable().getDatasetId());
        }
        if (this.connection.getBoolean("SupportCaseSensitiveTables", false) && !this.queryPassthrough) {
            this.params.set("DatasetId", query.getTable().getSchema()); // Reapply case-sensitive naming to dataset
        }
        this.params.set("MaxResults", this.params.get("PageSize"));
        if (useStorageApi) {
            readDirect(false, unnestData);
            this.operation = null;
        }
        else {
            if (!StringUtil.isEmpty(query.getTable().getProjectId())) {
                this.params.set("DataProjectId", query.getTable().getProjectId());
            }
            this.operation = new ListTableDataOperation();
        }
    }

    protected void configureReadMode(boolean useStorageApi) throws SqlException
    {
        if (StringUtil.isEmpty(this.params.get("Table")) && this.query != null && this.query.getTable() != null) {
            this.params.set("Table", this.query.getTable().getName());
        }
        int pageSize;
        if (useStorageApi) {
            this.params.set("ApiTimeout", "1000");
            this.params.set("PreferAsync", "true");
            pageSize = StringUtil.parseInt(this.params.get("StorageThreshold"), 100000);
        }
        else {
            pageSize = StringUtil.parseInt(this.params.get("PageSize"), 100000);
        }
        int storagePageSize = StringUtil.parseInt(this.params.get("StoragePageSize"), 10000);
        if (pageSize > storagePageSize * 10) {
            pageSize = storagePageSize * 10; // Don't fetch more than 10 storage pages per API call
        }
        this.params.set("MaxResults", StringUtil.fromInt(pageSize));
        if (StringUtil.isEmpty(this.params.get("JobId"))) {
            QueryJob job = new QueryJob();
            job.setParameters(this.queryParameters);
            this.operation = job;
        }
        else {
            this.operation = new GetQueryResultsOperation();
        }
    }

    protected void submitJob(boolean useStorageApi, boolean unnestData) throws SqlException
    {
        if (StringUtil.isEmpty(this.params.get("PageToken"))) {
            boolean runAsDml = StringUtil.parseBoolean(this.params.get("QueryPassthrough"), false);
            boolean requiresTempTable = !StringUtil.isEmpty(this.params.get("DestinationTable"));
            if (runAsDml || requiresTempTable) {
                if (runAsDml) {
                    this.params.set("IsDML", "true"); // Mark passthrough queries as DML
                }
                this.params.set("Table", this.params.get("DestinationTable"));
                InsertQueryJob insertion = new InsertQueryJob();
                if (StringUtil.parseFlag(this.params.get("PassthroughParameters"), false)) {
                    if (this.useLegacySql) {
                        throw ExceptionFactory.create(new ErrorInfo2("Server-side parameters are not available with LegacySQL"));
                    }
                    insertion.setParameters(this.queryParameters);
                }
                InsertedRow[] jobs = this.session.fetchAll(insertion, this.params);
                if (StringUtil.isEmpty(jobs[0].get("JobId"))) {
                    throw ExceptionFactory.create(new ErrorInfo2("No jobId returned from inserting job. Please check logs for more details."));
                }
                this.jobId = jobs[0].get("JobId");
                String region = jobs[0].get("Region");
                if (jobs[0].get("status_state").equalsIgnoreCase("DONE")) {
                    String error = getErrorReason(jobs[0]);
                    if ("responseTooLarge".equals(error)) {
                        this.asyncAction = "TooLarge";
                        this.asyncJobId = this.jobId;
                        this.asyncRegion = region;
                        if (continueAsync()) {
                            return;
                        }
                    }
                    else if (!StringUtil.isEmpty(error)) {
                        throw ExceptionFactory.create(new ErrorInfo2(
                            "Job failure: " + error + ":" + jobs[0].get("status_errorResult_message")));
                    }
                }
                if (requiresTempTable) {
                    rejectAwsAzureRegion(region, this.jobId);
                }
                this.params.set("jobId", this.jobId);
                if (!StringUtil.isEmpty(region)) {
                    this.params.set("region", region);
                }
            }
            else {
                this.jobId = this.params.get("JobId");
                this.params.set("jobId", this.jobId);
                String region = this.params.get("Region");
                if (!StringUtil.isEmpty(region)) {
                    this.params.set("region", region);
                }
            }
        }
        readQueryResults(useStorageApi, unnestData);
    }

    protected void readQueryResults(boolean useStorageApi, boolean unnestData) throws SqlException
    {
        InsertedRow[] jobs = null;
        String destinationProject = null;
        String destinationDataset = null;
        String destinationTable = null;
        String queryType = "SELECT";
        if (StringUtil.isEmpty(this.params.get("PageToken"))) {
            BigQueryRetry retry = new BigQueryRetry(1);
            retry.capture(this.params);
            retry.put("RetryUseStorageAPI", "" + useStorageApi);
            retry.put("RetryUnnestData", "" + unnestData);
            retry.save(this.session);
            boolean completed = false;
            String jobId = this.params.get("JobId");
            String region = this.params.get("Region");
            int sleepTime = 1000 * StringUtil.parseInt(this.params.get("PollingInterval"), 15);
            while (!completed) {
                checkCancelled();
                jobs = this.session.fetchAll(new JobRetriever(), this.params);
                if (jobs.length > 0 && jobs[0] != null) {
                    if (jobs[0].get("status_state").equalsIgnoreCase("DONE")) {
                        String error = getErrorReason(jobs[0]);
                        if (StringUtil.isEmpty(error)) {
                            completed = true; // Job completed successfully
                            destinationProject = jobs[0].get("configuration_query_destinationTable_projectId");
                            destinationDataset = jobs[0].get("configuration_query_destinationTable_datasetId");
                            destinationTable = jobs[0].get("configuration_query_destinationTable_tableId");
                            queryType = jobs[0].get("statistics_query_statementType");
                        }
                        else if (error.equals("responseTooLarge")) {
                            this.asyncAction = "TooLarge";
                            this.asyncJobId = jobId;
                            this.asyncRegion = region;
                            if (continueAsync()) {
                                return; // Hand off asyncAction to pageProvider to continue reading
                            }
                            // Otherwise, this query does not support destination table and we can't proceed
                            throw ExceptionFactory.create(new ErrorInfo2(
                                "Job failure: " + error + ":" + jobs[0].get("status_errorResult_message")));
                        }
                        else {
                            throw ExceptionFactory.create(new ErrorInfo2(
                                "Job failure: " + error + ":" + jobs[0].get("status_errorResult_message")));
                        }
                    }
                    else {
                        try {
                            waitInterval(this, sleepTime);
                        }
                        catch(Exception ex) {
                            throw ExceptionFactory.wrap(ex,
                                new ErrorInfo2("Polling interval interrupted: " + StringUtil.messageOf(ex)));
                        }
                    }
                }
                else {
                    throw ExceptionFactory.create(new ErrorInfo2(
                        "Unable to get Job '" + jobId + "' from Google BigQuery."));
                }
            }
        }
        if (StringUtil.equalsIgnoreCase(queryType, "select") || (StringUtil.equalsIgnoreCase(queryType, "script") && !StringUtil.isEmpty(destinationTable))) {
            boolean readDirectly = false;
            if (useStorageApi) {
                this.params.set("DataProjectId", destinationProject);
                this.params.set("DatasetId", destinationDataset);
                this.params.set("TableId", destinationTable);
                InsertedRow schemaRequest = this.session.newValue();
                StringUtil.copyInto(this.params, schemaRequest, true);
                schemaRequest.set("CatalogName", destinationProject);
                schemaRequest.set("SchemaName", destinationDataset);
                schemaRequest.set("TableName", destinationTable);
                this.setFieldSchemaMeta(null, this.session.fetchAll(new TableSchemaReader(), schemaRequest), true);
                readDirectly = readDirect(true, unnestData);
            }
            if (!readDirectly) {
                this.params.set("MaxResults", this.params.get("PageSize"));
                BigQueryRetry retry = new BigQueryRetry(4);
                retry.capture(this.params);
                retry.copyValue(this.params, "MaxResults");
                retry.save(this.session);
                this.operation = new GetQueryResultsOperation();
            }
        }
        else {
            this.isUpdate = true;
            InsertedRow countRow = this.session.newValue();
            countRow.set("affectedrows", StringUtil.fromInt(StringUtil.parseInt(jobs[0].get("statistics_query_dmlstats_updatedrowcount"),
                0) + StringUtil.parseInt(jobs[0].get("statistics_query_dmlstats_deletedrowcount"),
                0) + StringUtil.parseInt(jobs[0].get("statistics_query_dmlstats_insertedrowcount"),
                0)));
            this.addResultRow(countRow);
        }
    }

    protected boolean readDirect(boolean useApi, boolean unnestData) throws SqlException
    {
        if (!useApi) {
            ConnectionHandle2 handle
                = this.query.getTable();
            if (!StringUtil.isEmpty(handle.getProjectId())) {
                this.params.set("DataProjectId", handle.getProjectId());
            }
        }
        // Default DirectReadMode from the unnest flag and the job state
        if (StringUtil.isEmpty(this.params.get("DirectReadMode"))) {
            boolean useDirectMode = unnestData || StringUtil.isEmpty(jobId) || StringUtil.equalsIgnoreCase(jobId, "noJob");
            this.params.set("DirectReadMode", useDirectMode ? "true" : "false");
        }
        InsertedRow[] sessionInfo = null;
        if (useApi) {
            BigQueryRetry retry = new BigQueryRetry(2);
            retry.capture(this.params);
            retry.copyValue(this.params, "DirectReadMode");
            retry.copyValue(this.params, "DatasetId");
            retry.copyValue(this.params, "TableId");
            retry.put("RetryUnnestData", "" + unnestData);
            retry.save(this.session);
        }
        try {
            sessionInfo = this.session.fetchAll(new StorageApiReadOperation(), this.params);
        }
        catch(SqlException ex) {
            if (StringUtil.messageOf(ex).contains("the table has a storage format that is not supported")) {
                return false;
            }
            throw ExceptionFactory.wrap(ex);
        }
        restoreRows(sessionInfo, null);
        return true;
    }

    protected void restoreRows(InsertedRow[] sessionInfo, String encodedInfo) throws SqlException
    {
        if (sessionInfo == null) {
            String[] rows = StringUtil.splitRaw(encodedInfo, false, "\u0000", false);
            sessionInfo = new InsertedRow[rows.length];
            for (int i = 0; i < rows.length; i++) {
                InsertedRow row = this.session.newValue();
                String[] columns = StringUtil.splitRaw(rows[i], false, "\u0001", false);
                for (String column : columns) {
                    String[] fields = StringUtil.splitRaw(column, false, "\u0002", false);
                    row.set(fields[0], fields[1]);
                }
                sessionInfo[i] = row;
            }
        }
        else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < sessionInfo.length; i++) {
                if (i > 0) {
                    builder.append("\u0000");
                }
                boolean first = true;
                for (String column : sessionInfo[i].getNames()) {
                    if (!first) {
                        builder.append("\u0001");
                    }
                    first = false;
                    String value = StringUtil.orDefault(sessionInfo[i].get(column), "");
                    builder.append(column).append("\u0002").append(value);
                }
            }
            encodedInfo = builder.toString();
        }
        int firstTableRow;
        for (firstTableRow = 0; firstTableRow < sessionInfo.length; firstTableRow++) {
            if (StringUtil.isEmpty(sessionInfo[firstTableRow].get("@isschema"))) {
                break; // Found first tabledata row
            }
            addResultRow(sessionInfo[firstTableRow]);
        }
        BigQueryRetry retry = new BigQueryRetry(3);
        retry.capture(this.params);
        retry.put("RetrySessionInfo", encodedInfo);
        retry.save(this.session);
        if (firstTableRow < sessionInfo.length) {
            String streamId = sessionInfo[firstTableRow].get("StorageStreamName");
            this.params.set("StorageStreamName", streamId);
            this.params.set("StartingRow", "0");
            retry.copyValue(this.params, "StorageStreamName");
            retry.copyValue(this.params, "StartingRow");
            startIterator(new StorageReader());
            advanceStoragePage(streamId, 0L);
        }
        this.operation = null; // Rows are already queued; nothing left to execute
    }

    private void createTempDataset() throws SqlException
    {
        String region = StringUtil.orDefault(this.params.get("Region"), "US");
        String destinationProject = this.params.get("DataProjectId");
        String tempDataset = getTempDataset(this.session, this.params, destinationProject, region, true);
        String tempTable = tempTableName(this.params, "TempTable");
        String destination;
        if (this.useLegacySql) {
            destination = destinationProject + ":" + tempDataset + "." + tempTable;
        }
        else {
            destination = destinationProject + "." + tempDataset + "." + tempTable;
        }
        BigQueryRetry retry = new BigQueryRetry(6);
        retry.capture(this.params);
        retry.put("DestinationTable", destination);
        retry.put("JobId", "");
        retry.save(this.session);
        this.pageProvider.setNextPage("bqretry|2");
    }

    @Override
    protected boolean continueAsync() throws SqlException
    {
        String asyncCall = null;
        BigQueryRetry retry;
        if (this.asyncAction.equals("WaitForJob")) {
            retry = new BigQueryRetry(1);
            retry.capture(this.params);
            retry.put("RetryUseStorageAPI", "" + this.useStorageApi);
            retry.put("RetryUnnestData", "" + this.retryUnnestData);
            retry.put("JobId", this.asyncJobId);
            retry.put("Region", this.asyncRegion);
            asyncCall = "bqretry|3";
            rejectAwsAzureRegion(this.asyncRegion, this.asyncJobId);
        }
        else if (this.asyncAction.equals("TooLarge")) {
            if (!supportsDestinationTable()) {
                throw ExceptionFactory.create(new ErrorInfo2("Query type does not support destination table. Cannot continue after responseTooLarge error."));
            }
            if (!StringUtil.parseBoolean(this.params.get("AllowLargeResultSets"), false)) {
                throw ExceptionFactory.create(new ErrorInfo2("AllowLargeResultSets must be enabled to automatically create a destination table. Cannot continue after responseTooLarge error."));
            }
            retry = new BigQueryRetry(5);
            retry.capture(this.params);
            retry.put("Region", this.asyncRegion);
            asyncCall = "bqretry|1";
        }
        else {
            throw ExceptionFactory.create(new ErrorInfo2("Invalid async action requested: " + this.asyncAction));
        }
        retry.save(this.session);
        this.pageProvider.setNextPage(asyncCall);
        return true;
    }

    protected boolean supportsDestinationTable()
    {
        return true; // Derived classes can override
    }

    /** An open Storage API read kept in the session's state store between pages. */
    static class IteratorHolder
    {
        final InsertRequest iterator;

        IteratorHolder(InsertRequest iterator)
        {
            this.iterator = iterator;
        }
    }

    protected void restoreIterator() throws SqlException
    {
        StateStore store = (StateStore)this.session.getObject("statestore");
        String iteratorId = ConnectionStringParser.iteratorId(this.session, this.params);
        this.params.set("iteratorid", iteratorId);
        IteratorHolder holder = (IteratorHolder)store.get(iteratorId);
        if (holder != null) {
            this.iterator = holder.iterator;
        }
    }

    protected void startIterator(Command command) throws SqlException
    {
        this.iterator = this.session.resolve(command, this.params);
        this.iterator.setBatchSize(1);
        this.iterator.setThreadCount(1);
        int timeout = StringUtil.parseInt(this.params.get("Timeout"), 60);
        this.iterator.setTimeout(timeout);
        StateStore store = (StateStore)this.session.getObject("statestore");
        store.put(ConnectionStringParser.iteratorId(this.session, this.params), new IteratorHolder(this.iterator));
        this.pageBuffer = (PageDownloadQueue)this.session.getObject("QueryPageBuffer");
        if (this.pageBuffer == null) {
            this.pageBuffer = new PageDownloadQueue(10, this.connection);
        }
        if (!this.pageBuffer.isInitialized()) {
            int pageLength = StringUtil.parseInt(this.params.get("StoragePageSize"), 10000);
            String[] schema = StringUtil.getValues(this.params, "fieldschemameta");
            this.pageBuffer.initialize(pageLength * schema.length, schema);
        }
        this.session.setAttribute("QueryPageBuffer", this.pageBuffer);
    }

    protected void advanceStoragePage(String streamId, long lastPushedPage) throws SqlException
    {
        boolean advanceOkay;
        try {
            advanceOkay = this.iterator.waitForRow(Integer.MAX_VALUE);
        }
        catch(Exception ex) {
            closeIteratorState();
            throw ExceptionFactory.wrap(ex);
        }
        if (advanceOkay) {
            try {
                this.iterator.nextRow();
            }
            catch(Exception ex) {
                closeIteratorState();
                throw ExceptionFactory.wrap(ex);
            }
            lastPushedPage++;
            this.session.flush();
            String nextPage = "storage|" + streamId + "|" + lastPushedPage;
            this.pageProvider.setNextPage(nextPage);
        }
    }

    protected void cancelStorageRead() throws SqlException
    {
        this.iterator.close();
    }

    protected void closeIteratorState() throws SqlException
    {
        StateStore store = (StateStore)this.session.getObject("statestore");
        String iteratorId = ConnectionStringParser.iteratorId(this.session, this.params);
        this.params.set("iteratorid", iteratorId);
        IteratorHolder holder = (IteratorHolder)store.get(iteratorId);
        if (holder != null) {
            try {
                holder.iterator.close();
            }
            catch(Exception ex) {}
        }
        store.remove(iteratorId);
    }

    protected void resumeStorageRows(String fullPageToken, int pageSize, long lastPushedPage) throws SqlException
    {
        String[] fields = StringUtil.splitAll(fullPageToken, '|');
        if (fields.length != 3) {
            throw ExceptionFactory.create(new ErrorInfo2("Invalid Storage API page token: " + fullPageToken));
        }
        long pageNumber = StringUtil.parseLong(fields[2], 0L);
        long startingRow = pageSize * pageNumber;
        this.params.set("StorageStreamName", fields[1]);
        this.params.set("StartingRow", "" + startingRow);
        this.params.set("LastPushedRow", "" + lastPushedPage);
        startIterator(new StorageReader());
        advanceStoragePage(fields[1], pageNumber);
    }

    protected void setFieldSchemaMeta(ColumnMetadata2[] fields, InsertedRow[] jsonFields, boolean isLegacy) throws SqlException
    {
        this.params.remove("FieldSchemaMeta");
        this.params.remove("TypeSchemaMeta");
        this.params.remove("ScaleSchemaMeta");
        this.params.remove("PrecisionSchemaMeta");
        this.params.remove("ModeSchemaMeta");
        this.params.remove("NestedSchemaMeta");
        this.params.remove("ArraySchemaMeta");
        boolean readExact = fields != null;
        int fieldCount = readExact ? fields.length : jsonFields.length;
        for (int i = 0; i < fieldCount; i++) {
            ColumnMetadata2 field = readExact ? fields[i] : null;
            InsertedRow fieldJson = readExact ? null : jsonFields[i];
            
            String fieldName = readExact ? field.getName() : fieldJson.get("ColumnName");
            if (isLegacy == false){
                if (fieldName.equals("_PARTITIONTIME")){
                    fieldName = "_cdata_PartitionTime";
                } else if (fieldName.equals("_PARTITIONDATE")) {
                    fieldName = "_cdata_PartitionDate";
                }
            }
            this.params.addValue("FieldSchemaMeta", fieldName);
            
            String fieldType = readExact ? field.getAttribute("other:dataType") : fieldJson.get("other:dataType");
            this.params.addValue("TypeSchemaMeta", fieldType);
            if (readExact) {
                this.params.addValue("ScaleSchemaMeta", ConnectorCommand.getScaleForType(StringUtil.fromInt(field.getScale()), fieldType));
                this.params.addValue("PrecisionSchemaMeta", ConnectorCommand.getPrecisionForType(StringUtil.fromInt(field.getPrecision()), fieldType));
            }
            else {
                this.params.addValue("ScaleSchemaMeta", ConnectorCommand.getScaleForType(fieldJson.get("scale"), fieldType));
                this.params.addValue("PrecisionSchemaMeta", ConnectorCommand.getPrecisionForType(fieldJson.get("precision"), fieldType));
            }
            String fieldMode = readExact ? field.getAttribute("other:mode") : fieldJson.get("other:mode");
            this.params.addValue("ModeSchemaMeta", StringUtil.orDefault(fieldMode, ""));
            String fieldNestedSchema = readExact ? field.getAttribute("other:nestedschema") : fieldJson.get("other:nestedschema");
            if (fieldNestedSchema == null) {
                fieldNestedSchema = "";
            }
            this.params.addValue("NestedSchemaMeta", fieldNestedSchema);
            String arraySchemaMeta = readExact ? field.getAttribute("other:arrayAncestors") : fieldJson.get("other:arrayAncestors");
            if (!StringUtil.isEmpty(arraySchemaMeta)) {
                String[] argumentMeta = StringUtil.split(arraySchemaMeta, ";");
                for (String argumentSchema : argumentMeta) {
                    this.params.set("ArraySchemaMeta#", argumentSchema);
                }
            }
        }
    }
}
