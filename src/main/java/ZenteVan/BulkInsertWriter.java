/*
 * Sends the rows of a ResultCursor as JSON insertAll requests through StreamingInsert, several at
 * a time, and reports per-row outcomes to the callback in batch order. processRows packs rows into
 * a request until batchRows rows or maxRequestBytes characters are reached. startRequest launches
 * the request and records it in four parallel lists indexed by batch, and flushPending waits for
 * one request whenever maxRows are outstanding. drainRequests polls until one request ends, and
 * collectResponses turns finished batches into result rows. A quota failure diverts into
 * retryFailed, which drains everything and resends failed batches with doubling delays, then
 * either resumes or reports every unfinished row as rejected and ends the run.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Vector;

class BulkInsertWriter extends AbstractQueryJob {

    /**
     * Prefix of each request's LoggingBatchId, followed by ":batch-N" or ":retry-batch-N".
     */
    private String jobPrefix;

    /**
     * Limit on outstanding requests; flushPending waits for one only when pending equals it
     * exactly.
     */
    private int maxRows;

    /**
     * First backoff sleep in milliseconds before quota-rejected batches are resent; it doubles
     * each round.
     */
    private int initialDelay;

    /**
     * Number of backoff rounds retryFailed attempts before giving up.
     */
    private int maxRetries;

    /**
     * Rows per request before processRows closes it; 10000 unless changed.
     */
    private int batchRows;

    /**
     * Cap on a request's length, measured in characters of the JSON builders; 2621440 unless
     * changed.
     */
    private int maxRequestBytes;

    /**
     * requests, responses, rowCounts and requestIds are parallel lists in which entry i belongs to
     * batch i+1; a request slot becomes null once that request has ended.
     */
    private ArrayList<InsertRequest> requests;

    private ArrayList<ArrayList<InsertedRow>> responses;

    private ArrayList<Integer> rowCounts;

    /**
     * Requests started but not yet handled by drainRequests.
     */
    private int pending;

    private int batchCount;

    /**
     * Next batch to report, so results reach the callback strictly in batch order.
     */
    private int nextIndex;

    private int affectedRows;

    /**
     * Holds each batch's full request JSON so retryFailed can resend it; it is cleared once the
     * batch succeeds.
     */
    private ArrayList<String> requestIds;

    /**
     * Starts at the cursor's row count and drops by a batch's size when the batch succeeds or is
     * finally rejected, so what is left counts rows never sent.
     */
    private int remainingRows;

    /**
     * Set while retryFailed runs and left set if it gives up, which stops processRows. In this
     * mode startRequest skips the lists and quota failures are only flagged.
     */
    private boolean flushing;

    /**
     * Per-batch flags for quota-rejected batches awaiting a retry; the array exists only while
     * flushing.
     */
    private boolean[] failedBatches;

    public BulkInsertWriter(
        ExecutionContext4 service,
        InsertedRow session,
        TableStore callback,
        String jobPrefix,
        int maxRows,
        int initialDelay,
        int maxRetries
    ) {
        super(service, session, callback);
        this.jobPrefix = jobPrefix;
        this.maxRows = maxRows;
        this.initialDelay = initialDelay;
        this.maxRetries = maxRetries;
        this.maxRequestBytes = 2621440;
        this.batchRows = 10000;
    }

    public void setBatchRows(int value) {
        this.batchRows = value;
    }

    public void setMaxRequestBytes(int value) {
        this.maxRequestBytes = value;
    }

    /**
     * Each request gets its own copy of the session carrying the request body and batch id, and
     * Timeout falls back to 60 through StringUtil.toInt. While flushing the lists are left alone
     * because a retry reuses its batch's slot, but pending still counts the request.
     */
    private InsertRequest startRequest(String logBatchId, String requestJson, int rowCount) throws SqlException {
        InsertedRow logSession = this.service.newValue();

        StringUtil.copyProperties(this.session, logSession, true);
        logSession.putText("Request", requestJson);
        logSession.putText("LoggingBatchId", logBatchId);

        InsertRequest request = this.service
            .resolve(new StreamingInsert(), logSession);

        request.setBatchSize(10000);
        request.setThreadCount(1);
        request.setTimeout(StringUtil.toInt(this.session.getText("Timeout"), 60));
        request.setRetryCount(0);
        if (!this.flushing) {
            this.requests.add(request);
            this.requestIds.add(requestJson);
            this.responses.add(new ArrayList());
            this.rowCounts.add(Integer.valueOf(rowCount));
        }

        this.pending++;
        return request;
    }

    // Polls the outstanding requests until one of them finishes or fails on quota.
    private void drainRequests() throws SqlException {
        // Returns after handling exactly one request, so callers invoke it once per pending
        // request and decrement pending themselves; it needs at least one non-null slot to return.
        while (true) {
            for (int i = 0; i < this.requests.size(); i++) {
                InsertRequest request = this.requests.get(i);
                ArrayList response = this.responses.get(i);

                if (request != null) {
                    boolean quotaError = false;

                    try {
                        // Moves rows that arrive within each wait of 10 into this batch's response
                        // list; the loop ends at the first wait that yields nothing.
                        while (request.waitForRow(10)) {
                            response.add(request.nextRow());
                        }
                    } catch (Exception e) {
                        // Any other failure becomes one error row per row of the batch, indexed 0
                        // to count-1, so every row carries the exception message.
                        if (!ExceptionFactory.isQuotaError(e)) {
                            for (int j = 0; j < this.rowCounts.get(i).intValue(); j++) {
                                InsertedRow error = this.service.newValue();
                                error.putText("message", StringUtil.getMessage(e));
                                error.putText("index", "" + j);
                                response.add(error);
                            }
                        } else {
                            quotaError = true;
                        }
                    }

                    // A request leaves the polling set once it is done or hit the quota; its slot
                    // is nulled so later passes skip it.
                    if (quotaError || request.isDone()) {
                        this.requests.set(i, null);
                        request.close();
                        if (quotaError) {
                            if (!this.flushing) {
                                // Outside flushing, the first quota failure starts the retry pass
                                // right here, inside this drain.
                                this.retryFailed(i);
                            } else {
                                this.failedBatches[i] = true;
                            }
                        } else {
                            // Only success frees the request JSON and counts the rows as finished;
                            // a quota failure keeps both for the retry.
                            this.remainingRows -= this.rowCounts.get(i).intValue();
                            this.requestIds.set(i, null);
                        }

                        return;
                    }
                }
            }
        }
    }

    // Returns the row count only when the batch reported no per-row results.
    private int reportBatch(ArrayList<InsertedRow> response, int rowCount) throws Exception {
        // Outcomes are placed by each row's index field, with gaps padded with null; for example,
        // one error at index 1 in a 3-row batch gives [null, error] and a return of 0.
        ArrayList results = new ArrayList();

        for (InsertedRow row : response) {
            String message = row.getText("message");
            boolean isError = !StringUtil.isEmpty(message);
            String index = row.getText("index");
            int rowIndex = StringUtil.toInt(index, -1);

            // Without a callback there is nowhere to report a row error, so the first one fails
            // the whole insert.
            if (isError && this.callback == null) {
                throw ExceptionFactory.wrap((Throwable) (new DriverException("Could not process bulk insert request: " + message)));
            }

            Vector item = isError
                ? TableListing.errorRow(message, row.getText("errors_debuginfo"))
                : TableListing.statusRow("CREATED", "1");

            item.add(index);

            while (rowIndex >= results.size()) {
                results.add((Object) null);
            }

            results.set(rowIndex, item);
        }

        if (response.size() != 0) {
            rowCount = 0;
        }

        if (this.callback == null) {
            return rowCount;
        } else {
            // An empty response counts as full success and produces one CREATED row per batch row,
            // indexed 0 to rowCount-1.
            if (response.size() == 0) {
                for (int i = 0; i < rowCount; i++) {
                    Vector result = TableListing.statusRow("CREATED", "1");

                    result.add("" + i);
                    this.callback.add(TableStore.RESULT, result);
                }
            } else {
                for (Object result : results) {
                    this.callback.add(TableStore.RESULT, (Vector) result);
                }
            }

            return rowCount;
        }
    }

    private void collectResponses(boolean all) throws SqlException {
        // With all false, reporting stops at the first batch whose request is still outstanding,
        // so later finished batches wait and output stays ordered; with all true every started
        // batch is reported.
        while (this.nextIndex < this.batchCount && (all || this.requests.get(this.nextIndex) == null)) {
            try {
                this.affectedRows += this.reportBatch(
                    this.responses.get(this.nextIndex),
                    this.rowCounts.get(this.nextIndex).intValue()
                );
            } catch (Exception e) {
                throw ExceptionFactory.wrap((Throwable) e);
            }

            this.responses.set(this.nextIndex, null);
            this.nextIndex++;
        }
    }

    // Resends quota-rejected batches with exponential backoff; rows still failing are reported as rejected.
    private void retryFailed(int index) throws SqlException {
        // Flushing makes drainRequests flag further quota failures instead of recursing, and makes
        // startRequest leave the lists alone.
        this.flushing = true;
        // Accounts for the request that triggered the retry, which drainRequests has already
        // removed.
        this.pending--;
        this.failedBatches = new boolean[this.requests.size()];
        this.failedBatches[index] = true;

        // Waits out every other outstanding request first, so each retry below runs alone.
        while (this.pending > 0) {
            this.drainRequests();
            this.pending--;
        }

        int failedCount = 0;

        for (int batch = 0; batch < this.failedBatches.length; batch++) {
            if (this.failedBatches[batch]) {
                failedCount++;
            }
        }

        // Delays double each round; for example, initialDelay 500 with maxRetries 3 sleeps 500,
        // 1000 and then 2000.
        int delay = this.initialDelay;

        for (int retry = 0; retry < this.maxRetries && failedCount != 0; retry++) {
            try {
                Thread.sleep((long) delay);
            } catch (InterruptedException e) {
                ResourceScope.restoreInterrupt(e);
            }

            delay *= 2;

            for (int batch = 0; batch < this.failedBatches.length; batch++) {
                if (this.failedBatches[batch]) {
                    // Resends the batch's stored JSON under a retry id; since startRequest adds no
                    // list entries while flushing, the new request goes into the batch's own slot.
                    InsertRequest retryRequest = this.startRequest(
                        this.jobPrefix + ":retry-batch-" + (batch + 1),
                        this.requestIds.get(batch),
                        this.rowCounts.get(batch).intValue()
                    );

                    this.requests.set(batch, retryRequest);
                    this.failedBatches[batch] = false;
                    this.drainRequests();
                    // A repeated quota failure ends this round, and the remaining batches wait for
                    // the next, longer delay.
                    if (this.failedBatches[batch]) {
                        break;
                    }

                    failedCount--;
                }
            }
        }

        // Set to 1 because the caller of drainRequests decrements pending after it returns, which
        // leaves 0 with nothing outstanding.
        this.pending = 1;
        if (failedCount > 0) {
            if (this.callback == null) {
                throw ExceptionFactory.wrap(
                    (Throwable) (new DriverException("Batch insert failed because the project quota limit was exceeded"))
                );
            }

            // Batches still failing are reported as rejected row by row and counted as finished.
            for (int j = 0; j < this.failedBatches.length; j++) {
                if (this.failedBatches[j]) {
                    ArrayList response = this.responses.get(j);

                    for (int k = 0; k < this.rowCounts.get(j).intValue(); k++) {
                        InsertedRow error = this.service.newValue();

                        error.putText(
                            "message",
                            "This row was rejected because the project quota limit was exceeded."
                        );
                        error.putText("index", k + "");
                        response.add(error);
                    }

                    this.remainingRows -= this.rowCounts.get(j).intValue();
                }
            }

            // Everything that was sent is reported first; rows never packed into a started request
            // follow as a separate block indexed from 0.
            this.collectResponses(true);
            ArrayList unsentRows = new ArrayList();

            for (int rowIndex = 0; rowIndex < this.remainingRows; rowIndex++) {
                InsertedRow unsent = this.service.newValue();

                unsent.putText(
                    "message",
                    "This row was never sent to BigQuery because the project quota limit was exceeded."
                );
                unsent.putText("index", rowIndex + "");
                unsentRows.add(unsent);
            }

            try {
                this.reportBatch(unsentRows, this.remainingRows);
            } catch (Exception e) {
                throw ExceptionFactory.wrap(
                    e,
                    new ErrorInfo2("Could not report failed batch status: " + StringUtil.getMessage(e))
                );
            }
        } else {
            // All retries succeeded, so normal mode resumes and finished batches are reported in
            // order.
            this.flushing = false;
            this.failedBatches = null;
            this.collectResponses(false);
        }
    }

    /**
     * The writer blocks only at exactly maxRows outstanding requests, waiting for one to end
     * before another starts.
     */
    private void flushPending() throws SqlException {
        if (this.pending == this.maxRows) {
            this.drainRequests();
            this.pending--;
            this.collectResponses(false);
        }
    }

    @Override
    public void processRows(ResultCursor results, int[] selectIndex, ColumnMetadata2[] meta) throws SqlException {
        this.refreshLastResult();
        String requestHead = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[";
        String requestTail = "]}";
        StringBuilder builder = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        StringBuilder row = new StringBuilder();

        // All per-run state is reset here, so the same writer can process another cursor.
        this.requests = new ArrayList();
        this.rowCounts = new ArrayList();
        this.responses = new ArrayList();
        this.requestIds = new ArrayList();
        this.nextIndex = 0;
        this.pending = 0;
        this.affectedRows = 0;
        this.remainingRows = results.getRowCount();
        this.flushing = false;
        String loggingBatchId = this.jobPrefix + ":batch-";

        this.batchCount = 0;
        int rowsInRequest = 0;
        // The last request is sent when this reaches 0, so it relies on getRowCount matching the
        // rows that next() yields.
        int rowsLeft = results.getRowCount();
        NestedFieldTracker duplicateHandler = new NestedFieldTracker();
        ValueFormatter[] columns = buildColumns(meta, false);

        while (results.next()) {
            --rowsLeft;
            ++rowsInRequest;
            row.setLength(0);
            if (rowsInRequest == 1) {
                builder.append(requestHead);
            }

            row.append("{\"json\":{");
            boolean first = true;

            for (int i = 0; i < selectIndex.length; i++) {
                temp.setLength(0);
                ValueFormatter column = columns[i];

                String value;
                try {
                    // Binary columns are read through readBlobAsString and all other columns as
                    // strings; appendValue writes the JSON form into temp.
                    if (column.sqlType == java.sql.Types.BINARY) {
                        value = readBlobAsString(results, selectIndex[i]);
                    } else {
                        value = results.getString(selectIndex[i]);
                    }
                } catch (Exception e) {
                    throw ExceptionFactory.wrap((Throwable) e);
                }

                column.appendValue(value, temp);
                // Fields the tracker claims by column name are held back and written by flush
                // after the others; first tells it whether any field has been written yet.
                if (duplicateHandler.isBuffered(column.name)) {
                    duplicateHandler.buffer(column.name, temp.toString());
                } else {
                    if (!first) {
                        row.append(",");
                    }

                    first = false;
                    row.append("\"").append(column.name).append("\":");
                    row.append(temp.toString());
                }
            }

            duplicateHandler.flush(row, first);
            duplicateHandler.reset();
            row.append("}}");
            boolean requestDone = false;
            boolean oneRequestPerRow = false;
            // A row that would push the request and its closing text past maxRequestBytes is still
            // sent alone when it is the first row of its request; otherwise it is held for the
            // next request. Reaching batchRows closes the request with this row included.
            if (row.length() + builder.length() + requestTail.length() > this.maxRequestBytes) {
                requestDone = true;
                oneRequestPerRow = rowsInRequest == 1;
            } else if (rowsInRequest == this.batchRows) {
                requestDone = true;
                oneRequestPerRow = true;
            }

            if (oneRequestPerRow || !requestDone) {
                if (rowsInRequest > 1) {
                    builder.append(",");
                }

                builder.append(row.toString());
                row.setLength(0);
            }

            if (requestDone) {
                this.flushPending();
                // If waiting set off a retry that gave up, the remaining rows are left unsent and
                // have already been reported.
                if (this.flushing) {
                    break;
                }

                // A held row was already counted, so the closed request has one row fewer. For
                // example, if row 2 would overflow, a 1-row request is sent and a new one starts
                // with row 2 and rowsInRequest 1.
                if (!oneRequestPerRow) {
                    --rowsInRequest;
                }

                builder.append(requestTail);
                ++this.batchCount;
                this.startRequest(loggingBatchId + this.batchCount, builder.toString(), rowsInRequest);
                builder.setLength(0);
                if (oneRequestPerRow) {
                    rowsInRequest = 0;
                } else {
                    builder.append(requestHead).append(row.toString());
                    row.setLength(0);
                    rowsInRequest = 1;
                }
            }

            // After the cursor's last row, the open request is closed and sent even though it is
            // under both limits.
            if ((builder.length() > 0 || row.length() > 0) && rowsLeft == 0) {
                this.flushPending();
                if (this.flushing) {
                    break;
                }

                if (builder.length() == 0) {
                    builder.append(requestHead);
                }

                if (row.length() > 0) {
                    builder.append(row.toString());
                    ++rowsInRequest;
                }

                builder.append(requestTail);
                ++this.batchCount;
                this.startRequest(loggingBatchId + this.batchCount, builder.toString(), rowsInRequest);
            }
        }

        // Waits for every outstanding request before reporting; a retry that gives up during this
        // wait has already reported everything.
        while (this.pending > 0) {
            this.drainRequests();
            --this.pending;
        }

        if (!this.flushing) {
            this.collectResponses(true);
        }

        if (this.polling) {
            this.service.setText("@affectedrows", "" + this.affectedRows);
            this.service.flush();
        }
    }
}
