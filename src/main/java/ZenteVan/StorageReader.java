/*
 * Reads rows from one storage stream over a gRPC call, resuming from the last row already pushed.
 * The row decoder is chosen from the stream's stored state: Arrow schema or not, and format "data"
 * or not. execute builds that decoder and a LengthPrefixedMessageReader, then runs the call. The
 * response callbacks feed body bytes into the reader, collect gRPC trailers and stop the call
 * through finish. The fields state and error are shared between the callbacks and execute, which
 * turns them into reconnect, status or decoder errors at its end.
 */
package ZenteVan;

public class StorageReader implements Command, ResponseListener {
	
	private ExecutionContext4 context;
	private Exception error;
	private LengthPrefixedMessageReader pageWriter;
	private int state;
	String grpcStatus;
	String grpcMessage;
	private RequestExecution call;
	private PageDownloadQueue pageBuffer;
	private BigQueryRetry retry;
	private boolean finished;
	private int timeoutMillis;
	private int storageTimeoutMillis;
	private long lastActivityTime;
	private long rowsRead = 0;

	@Override
	public String getName() {
		return "";
	}
	
	@Override
	public void execute(ExecutionContext4 ctx) throws SqlException {
		context = ctx;
		
		StateStore stateStore = (StateStore)ctx.readAttribute("statestore");
		
		String streamName = ctx.getText("StorageStreamName");
		long startingRow = StringUtil.parseLong(ctx.getText("StartingRow"), 0);
		// Resumes after an earlier attempt. For example, StartingRow 0 with LastPushedRow 500
		// starts at 500, while a LastPushedRow of 0 or the default -1 leaves StartingRow as it is.
		long lastPushedRow = StringUtil.parseLong(ctx.getText("LastPushedRow"), -1);
		if (lastPushedRow > 0) {
			startingRow = Math.max(startingRow, lastPushedRow);
		}
		rowsRead = startingRow;
		
		StorageReadState streamInfo = (StorageReadState)stateStore.get(streamName);
		
		retry = (BigQueryRetry)stateStore.get("bigquery_retry");
		InsertedRow config = ctx.newValue();
		// Loads the stored retry values into a new value, which is then read for field metadata
		// below.
		retry.restoreTo(config);
		
		pageBuffer = (PageDownloadQueue)ctx.readAttribute("QueryPageBuffer");
		
		int readLimit = StringUtil.parseInt(ctx.getText("ReadLimit"), -1);
		
		boolean flatten = StringUtil.parseBoolean(ctx.getText("FlattenObjects"), true);
		boolean emptyArraysAsNull = StringUtil.parseBoolean(ctx.getText("EmptyArraysAsNull"), true);
		
		// Timeout is given in seconds and turned into milliseconds here: the default 300 becomes
		// 300000. A value of zero or below is kept as it is.
		timeoutMillis = StringUtil.parseInt(ctx.getText("Timeout"), 300);
		if (timeoutMillis > 0) {
			timeoutMillis *= 1000;
		}
		
		storageTimeoutMillis = StringUtil.parseInt(ctx.getText("StorageTimeout"), 300);
		if (storageTimeoutMillis > 0) {
			// lastActivityTime is set only when the idle check in onData is enabled, because that
			// check is the only place it is read.
			lastActivityTime = System.currentTimeMillis();
			storageTimeoutMillis *= 1000;
		}
		
		int pageSize = StringUtil.parseInt(ctx.getText("StoragePageSize"), 10000);
		
		finished = false;
		
		RowEventListener rowListener;
		// Picks one of four decoders: an Arrow schema versus Avro, each combined with format
		// "data" versus any other format.
		if (streamInfo.arrowSchema != null) {
			if (streamInfo.format.equals("data")) {
				ArrowRowDecoder decoder = new ArrowRowDecoder(this, streamInfo.arrowSchema);
				decoder.setLookup(streamInfo.nameIndex);
				decoder.setTypeIds(streamInfo.typeIds);
				decoder.setSkipTable(streamInfo.skipTable);
				rowListener = decoder;
			}
			else {
				ArrowRowReader reader = new ArrowRowReader(this, streamInfo.arrowSchema);
				reader.setColumnMap(streamInfo.nameIndex);
				reader.setRepeatCounts(streamInfo.repeatCounts);
				reader.setSkipCounts(streamInfo.skipCounts);
				reader.setTimeUnits(streamInfo.typeIds);
				reader.setNullFlags(StringUtil.getMeta(config, "fieldquerymeta"), StringUtil.getMeta(config, "fieldschemameta"));
				reader.setEmptyListAsNull(emptyArraysAsNull);
				rowListener = reader;
			}
		}
		else {
			if (streamInfo.format.equals("data")) {
				AvroRecordHandler avroHandler = new AvroRecordHandler(this, streamInfo.avroSchema);
				avroHandler.setNameIndex(streamInfo.nameIndex);
				avroHandler.setTypeCodes(streamInfo.typeIds);
				avroHandler.setSkipTable(streamInfo.skipTable);
				rowListener = avroHandler;
			}
			else { // AVRO
				RecordDecoder recordDecoder = new RecordDecoder(this, streamInfo.avroSchema);
				recordDecoder.setRepeatedFlags(streamInfo.repeatedFlags);
				recordDecoder.setSkipCounts(streamInfo.skipCounts);
				recordDecoder.setFieldTypes(streamInfo.typeIds);
				recordDecoder.setFieldCounts(streamInfo.repeatCounts);
				recordDecoder.setUnused(streamInfo.skipTable.length);
				recordDecoder.setColumnIndexes(StringUtil.getMeta(config, "fieldquerymeta"), StringUtil.getMeta(config, "fieldschemameta"));
				recordDecoder.setEmptyArraysAsNull(emptyArraysAsNull);
				rowListener = recordDecoder;
			}
		}
	
		// The decoder gets its page size, row limit and flatten flag before any bytes are fed to
		// it.
		rowListener.onProgress(pageSize);
		rowListener.onRowCount(readLimit);
		rowListener.onEnd(flatten);
		
		ReadRequest request = ReadRequest.createReadRowsRequest(streamInfo.streamName, startingRow);
		this.pageWriter = new LengthPrefixedMessageReader(rowListener, request);
				
		call = null;
		// State 0 (running) must be in place before execute, because the callbacks and
		// isHttpTimeout test it.
		state = 0;
		try {
			call = request.buildGrpcRequest(context, context.getCurrentValue());
			call.setHandler(ResponseListener.toCallback(this));
			
			call.execute();
		}
		catch (SqlException err) {
			if (isHttpTimeout(err)) {
				ErrorChainException retryError = ExceptionFactory.wrap(err, new ErrorInfo2("Attempting reconnect due to HTTP timeout"));
				ExceptionFactory.setAttempts(retryError, 1);
				error = retryError;
			}
			else if (state == 0 || !StringUtil.messageOf(err).equals("Interrupted.")) {
				throw err;
			}
		}
		finally {
			// An idle stop (state 2 or 3) becomes a reconnect error with one attempt, replacing
			// any error recorded earlier.
			if (state == 2 || state == 3) {
				String msg = "Attempting reconnect due to idle time exceeding " + (state == 2 ? "StorageTimeout" : "Timeout");
				ErrorChainException retryError = ExceptionFactory.create(new ErrorInfo2(msg));
				ExceptionFactory.setAttempts(retryError, 1);
				error = retryError;
			}
			
			// A gRPC status taken from the trailers becomes the error only if nothing else failed
			// first. The call is cancelled when that status maps to an error.
			if (error == null && grpcStatus != null) {
				error = ReadRequest.toStatusException(grpcMessage, grpcStatus, null, context);
				if (error != null) {
					call.cancel();
				}
			}
			
			try {
				if (call != null) {
					call.close();
				}
			}
			catch (Exception ignoreErr) {}
		}

		// The decoder is finished and the reader checked for leftover bytes only when the error is
		// neither fatal nor a timeout. A failure in either step is kept only when no earlier error
		// exists.
		if (!ExceptionFactory.isFatal(error) && !ExceptionFactory.isTimeout(error)) {
			try {
				rowListener.onFinish();
				pageWriter.verifyComplete();
			}
			catch (Exception err) {
			    if (error == null) {
			        error = err;
			    }
			}
		}
		
		if (error != null) {
			throw ExceptionFactory.wrap(error);
		}
	}
	
	// state values:
	// 0 running
	// 1 stopped
	// 2 storage idle timeout
	// 3 page buffer timeout

	boolean isHttpTimeout(SqlException err) {
		// Returns true only while still running, so interruptions caused by finish are not treated
		// as HTTP timeouts.
		if (state == 0 && err instanceof ErrorChainException) {
			ErrorChainException chainErr = (ErrorChainException)err;
			ErrorInfo2 apiErr = chainErr.getLastError();
			if (apiErr.getCategory() == ErrorCategory.HTTP && StringUtil.containsText(apiErr.getMessage(), "Thread interrupted.")) {
				return true;
			}
		}
		return false;
	}

	ResultSink nextPage() throws SqlException {
		ResultSink pageEx = this.pageBuffer.acquire();
		
		return pageEx;
	}

	void onPage(ResultSink pageSink) throws SqlException {
		// Per the comment below, a true result from tryRelease means the page queue timed out
		// after timeoutMillis. That stops the read with state 3.
		if (this.pageBuffer.tryRelease(pageSink, this.timeoutMillis)) {
			// queue timeout
			state = 3;
			finish(null);
		}
		else {
			try {
				this.context.flush();
				
				// The running row total is stored in the retry state, so the next attempt's
				// LastPushedRow resumes after the pages already flushed.
				rowsRead += pageSink.getRowCount();
				retry.setLastPushedRow(rowsRead);
			}
			catch (SqlException err) {
				// The state is reset before finish, which then sets it to 1. This keeps an earlier
				// idle code from turning a flush failure into a reconnect error.
				state = 0;
				finish(err);
				throw err;
			}
		}
	}
	
	void finish(Exception err) {
		// States 2 and 3 are kept, so execute's finally block can still report which timeout
		// caused the stop.
		if (state == 0) {
			// running (cancel only)
			state = 1;
		}
		
		call.cancel();
		pageWriter.close();
		// From here on, onData ignores every later chunk.
		finished = true;
		
		// A null argument keeps any recorded error, and a non-null argument replaces it.
		if (err != null) {
			this.error = err;
		}
	}
	
	@Override
	public void onReset(int httpVersion, String reason) {					
	}

	@Override
	public void onHeaderPair(String name, int value, String reason) {
	}

	@Override
	public void onStatusLine(int statusCode, String statusText) {
	}

	@Override
	public void onArrayHeader(String name, boolean[] flags) {
	}

	@Override
	public void onRecord(String name, String key, String oid, String type, String desc, boolean flag) {
	}

	@Override
	public void onPayload(byte[] data, String dataType, String orgBufferId, String partName, boolean[] flags) {
	}

	@Override
	public void onMessageText(String text) {
	}

	@Override
	public void onCount(int count) {
	}

	@Override
	public void onFlag(int flag) {
	}

	@Override
	public void onFrame(String recordType, int knownLength, String remark) {
	}

	@Override
	public void onTrailer(String name, String value) {		
		// Only the first grpc-status is kept, while grpc-message is overwritten each time. The
		// call stops once both have arrived, in either order.
		if (grpcStatus == null && name.equals("grpc-status")) {
			grpcStatus = value;
		}
		else if (name.equals("grpc-message")) {
			grpcMessage = value;
		}

		if (grpcStatus != null && grpcMessage != null) {
			finish(ReadRequest.toStatusException(grpcMessage, grpcStatus, null, context));
		}
	}

	@Override
	public void onClose(int errType, String reason) {		
		// A reason containing "interrupted", in any case, is treated as a plain stop. A non-zero
		// errType becomes an error only if no error is recorded yet.
		if (StringUtil.containsIgnoreCase(reason, "interrupted", true)) {
			finish(null);
		}
		else if (errType != 0 && error == null) {
			finish(ExceptionFactory.create(new ErrorInfo2(reason)));
		}
	}

	@Override
	public void onData(int httpVersion, byte[] buffer, int offset, int length) {
		if (finished) {
			return;
		}
		
		// Stops with state 2 once more than storageTimeoutMillis has passed since
		// lastActivityTime.
		if (this.storageTimeoutMillis > 0 && System.currentTimeMillis() - lastActivityTime > this.storageTimeoutMillis) {
			state = 2;
			finish(null);
			return;
		}
		
		// Only chunks with httpVersion 1 are fed to the reader, and only while no error is
		// recorded. A failure while feeding stops the call with that failure.
		if (httpVersion == 1 && error == null) {
			try {
				this.pageWriter.feed(buffer, offset, length);
			}
			catch (Exception err) {
				finish(err);
			}
		}
	}
}
