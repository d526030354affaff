/*
 * Polls a remote job until it reports DONE and reports the outcome. It also turns result-cursor
 * rows into newline-separated JSON objects. waitForJob reuses the shared session row as the
 * request parameters for each status fetch through service. It then either stores a status or
 * error row in callback or, when there is no callback, throws on failure. readRows builds one
 * ValueFormatter per metadata column through buildColumns and reads binary columns through
 * readBlobAsString, while subclasses supply processRows.
 */
package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.sql.Types;
import java.util.Vector;

//-----------------------------------------------------------------------------------------
//	AbstractQueryJob
//
//		Shared job polling, result reporting and row serialization for query jobs.
//
//-----------------------------------------------------------------------------------------
public abstract class AbstractQueryJob
{
	/**
	 * Runs the job-status fetch on each pass of waitForJob.
	 */
	protected ExecutionContext4 service;
	/**
	 * Shared parameter row; waitForJob overwrites its JobId and Region entries on every poll, so
	 * earlier values under those names do not survive a wait.
	 */
	protected InsertedRow session;
	/**
	 * Receives result rows under RESULT_KEY; may be null, in which case waitForJob throws on a
	 * failed job instead of reporting it, and refreshLastResult can set it to null.
	 */
	protected TableStore callback;
	protected boolean polling;
	protected boolean verbose;
	/**
	 * Sleep between status polls, default 1000; setPollIntervalMs takes seconds and multiplies by
	 * 1000, so 5 becomes 5000.
	 */
	protected int pollIntervalMs;  // milliseconds
	/**
	 * Total wait budget for waitForJob, default 60000 and set in seconds like the interval; zero
	 * or less means polling with no limit until the job reports DONE.
	 */
	protected int timeoutMs;  // milliseconds

//-----------------------------------------------------------------------------------------
//	AbstractQueryJob()
//-----------------------------------------------------------------------------------------
	public AbstractQueryJob(ExecutionContext4 service, InsertedRow session, TableStore callback)
	{
		this.service = service;
		this.session = session;
		this.callback = callback;

		this.polling = true;
		this.verbose = false;
		this.pollIntervalMs = 1000;
		this.timeoutMs = 60000;
	}

//-----------------------------------------------------------------------------------------
//	setPolling()
//-----------------------------------------------------------------------------------------
	void setPolling(boolean polling)
	{
		this.polling = polling;
	}

//-----------------------------------------------------------------------------------------
//	setVerbose()
//-----------------------------------------------------------------------------------------
	void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

//-----------------------------------------------------------------------------------------
//	setPollIntervalMs()
//-----------------------------------------------------------------------------------------
	void setPollIntervalMs(int pollIntervalMs)
	{
		// Convert to milliseconds.
		this.pollIntervalMs = pollIntervalMs * 1000;
	}

//-----------------------------------------------------------------------------------------
//	setTimeoutMs()
//-----------------------------------------------------------------------------------------
	void setTimeoutMs(int timeoutMs)
	{
		// Convert to milliseconds.
		this.timeoutMs = timeoutMs * 1000;
	}

//-----------------------------------------------------------------------------------------
//	waitForJob()
//-----------------------------------------------------------------------------------------
	protected boolean waitForJob(String jobId, String jobLocation, int estimatedSize) throws SqlException {
		// A non-positive timeout makes the loop unbounded. With the defaults the budget covers 60
		// polls: 60000 minus 1000 per pass reaches 0 after the sixtieth wait.
		boolean hasTimeout = (timeoutMs > 0);
		int timeOut = timeoutMs;
		String errorReason = null;
		String errorMessage = null;
		boolean done = false;

		while ((!hasTimeout) || timeOut > 0) {
			// The wait comes before the fetch, so even a job that is already finished costs one
			// interval.
			TableListing.waitInterval(this, pollIntervalMs);
			timeOut -= pollIntervalMs;

			// Retrieve job status.
			session.putText("JobId", jobId);
			session.putText("Region", jobLocation);
			// Only the first returned row is read; it must carry status_state and any
			// status_errors_ columns.
			InsertedRow[] jobTables = service.fetchAll(new JobRetriever(), session);

			// Check if job done.
			if (!StringUtil.equals(jobTables[0].getText("status_state"), "DONE")) {
				// Still not done, keep polling.
				continue;
			}

			// Bulk insert done. See if insertion was successful.
			int orderOfError = -1;
			// Finds the highest error order among the columns: status_errors_reason has no further
			// underscore and counts as order 0, status_errors_2_message yields 2, and a
			// non-numeric middle part parses to -1 and is ignored. Example: columns for orders 0,
			// 1 and 2 leave orderOfError at 2, so the 2_reason and 2_message columns are read.
			for (String columnName : jobTables[0].findKeys("*")) {
				if (columnName.startsWith("status_errors_")) {
					// Loop errors. We will use the last one! (by order)
					String currentSuffix = "status_errors_";
					int currentFrom = currentSuffix.length();
					int nextUnderscore = columnName.indexOf('_', currentFrom);
					int currentOrder;
					if (nextUnderscore == -1) {
						// status_errors_message
						currentOrder = 0;
					}
					else {
						currentOrder = StringUtil.parseIntOr(columnName.substring(currentFrom, nextUnderscore), -1);
					}

					if (currentOrder > orderOfError) {
						orderOfError = currentOrder;
					}
				}
			}

			// With no error column orderOfError stays -1 and both error fields stay null, which
			// later counts as success.
			if (orderOfError == 0) {
				errorReason = jobTables[0].getText("status_errors_reason");
				errorMessage = jobTables[0].getText("status_errors_message");
			} else if (orderOfError > 0) {
				errorReason = jobTables[0].getText("status_errors_" + orderOfError + "_reason");
				errorMessage = jobTables[0].getText("status_errors_" + orderOfError + "_message");
			}

			// We're done.
			done = true;
			break;
		}

		// done is false only when the loop used up its budget, so the timeout error is thrown
		// after the last poll.
		if (!done && hasTimeout && timeOut <= 0) {
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.HTTP, 262145,
				"Timeout. Could not fetch information for job " + jobId + " within the allowed time"));
		}

		// Bulk insert successful?
		boolean success = StringUtil.isNullOrEmpty(errorReason);

		// Report the result to the callback.
		if (callback != null) {
			Vector row;
			// The row holds the status or error fields followed by job id and location, the same
			// layout reportCreated writes.
			if (success) {
				row = TableListing.makeStatus("CREATED", "" + estimatedSize);
			}
			else {
				row = TableListing.makeError(errorReason, errorMessage);
			}

			// Return job id and location.
			row.add(jobId);
			row.add(jobLocation);

			try {
				callback.store(TableStore.RESULT_KEY, row);
			}
			catch (Exception ex) {
				// Any failure from the store is rethrown as the SqlException this method declares.
				throw ExceptionFactory.wrap(ex);
			}
		}
		else if (!success) {
			// Without a callback a failed job surfaces as an exception; with one it is stored as
			// an error row and false is returned.
			throw ExceptionFactory.create(new ErrorInfo2("Could not process bulk insert request: " + errorReason + " : " + errorMessage));
		}

		return success;
	}  // waitForJob()

//-----------------------------------------------------------------------------------------
//	reportCreated()
//-----------------------------------------------------------------------------------------
	protected void reportCreated(String jobId, String jobLocation, int estimatedSize) throws SqlException
	{
		// Reports a created job with the same row layout as the success case of waitForJob,
		// without polling; does nothing when no callback is set.
		if (callback == null)
		{
			return;
		}

		Vector row = TableListing.makeStatus("CREATED", "" + estimatedSize);
		row.add(jobId);
		row.add(jobLocation);

		try
		{
			this.callback.store(TableStore.RESULT_KEY, row);
		}
		catch (Exception ex)
		{
			throw ExceptionFactory.wrap(ex);
		}
	}

//-----------------------------------------------------------------------------------------
//	refreshLastResult()
//-----------------------------------------------------------------------------------------
	protected void refreshLastResult() throws SqlException
	{
		try
		{
			// Drop the callback when it holds no last result.
			if (this.callback != null)
			{
				// Once the callback is dropped, a failed waitForJob throws instead of storing an
				// error row.
				if (!this.callback.contains("LastResultInfo"))
				{
					this.callback = null;
				}
			}
		}
		catch (Exception ex)
		{
			throw ExceptionFactory.wrap(ex);
		}
	}

//-----------------------------------------------------------------------------------------
//	buildColumns()
//-----------------------------------------------------------------------------------------
	protected ValueFormatter[] buildColumns(ColumnMetadata2[] columns, boolean tryJson)
	{
		// One formatter per metadata column, in metadata order; readRows indexes it by the same
		// position as colIndices.
		ValueFormatter[] _results = new ValueFormatter[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			ColumnMetadata2 results = columns[i];
			String dataType = results.getOption("other:dataType");
			// The fourth ValueFormatter argument comes from the other:timestamp option, with false
			// as the fallback passed to parseBoolean.
			boolean _isNumeric = StringUtil.parseBoolean(results.getOption("other:timestamp"), false);
			// A column counts as repeated when its mode option is repeated or, only when tryJson
			// is set, when its data type is json.
			boolean _isRepeated = StringUtil.equals(results.getOption("other:mode"), "repeated") || (tryJson && StringUtil.equals(results.getOption("other:dataType"), "json"));
			_results[i] = new ValueFormatter(results.getColumnName(), results.getColumnSize(), dataType, _isNumeric, _isRepeated);
		}
		return _results;
	}

//-----------------------------------------------------------------------------------------
//	readRows()
//-----------------------------------------------------------------------------------------
	protected int readRows(ResultCursor resultSet, int[] colIndices, ColumnMetadata2[] metadata, StringBuilder data)
		throws SqlException
	{
		// Holds fields that must be written together at the end of a row; reset after every row so
		// nothing carries into the next.
		NestedFieldTracker tracker = new NestedFieldTracker();
		int rowsRead = 0;
		StringBuilder line = new StringBuilder();

		// metadata must describe the read columns in the same order as colIndices and have at
		// least as many entries.
		ValueFormatter[] columns = buildColumns(metadata, true);

		// Loop each row.
		while (resultSet.next())
		{
			rowsRead++;

			// Add a new line with a row, in JSON format.
			data.append("{");

			// comma stays true until the first inline field is written, so that field gets no
			// leading comma and flush learns whether anything precedes its output.
			boolean comma = true;
			for (int j = 0; j < colIndices.length; j++)
			{
				line.setLength(0);
				ValueFormatter column = columns[j];
				String row;
				try
				{
					// Binary columns are read as raw bytes through readBlobAsString; all other
					// types are read as text.
					if (column.sqlType == Types.BINARY)
					{
						row = readBlobAsString(resultSet, colIndices[j]);
					}
					else
					{
						row = resultSet.readText(colIndices[j]);
					}
				}
				catch (Exception ex)
				{
					throw ExceptionFactory.wrap(ex);
				}
				// line is cleared for every column and receives that column's formatted value.
				column.appendValue(row, line);

				// Names the tracker buffers are held back and written after the inline fields
				// instead of in column order.
				if (tracker.isBuffered(column.name))
				{
					tracker.buffer(column.name, line.toString());
				}
				else
				{
					if (!comma)
						data.append(",");
					comma = false;

					data.append("\"").append(column.name).append("\":");
					data.append(line.toString());
				}
			}

			// Writes the buffered fields after the inline ones, then clears them, giving one
			// object per line shaped like {"a":...,"b":...}.
			tracker.flush(data, comma);
			tracker.reset();
			data.append("}").append("\n");
		}

		// Counts rows, not columns; zero when the cursor has no rows.
		return rowsRead;
	}

//-----------------------------------------------------------------------------------------
//	readBlobAsString()
//
//		Reads the content of a binary column and converts it to a string.
//-----------------------------------------------------------------------------------------
	public static String readBlobAsString(ResultCursor resultSet, int index) throws SqlException
	{
		ByteArrayOutputStream resultBufferStream = new ByteArrayOutputStream();
		// Reads in 8192-byte chunks until readBytes returns -1, appending as many bytes as each
		// call reports.
		final byte[] rawBytes = new byte[8192];
		for (int offset = resultSet.readBytes(index, rawBytes, 0, rawBytes.length); offset != -1;
			offset = resultSet.readBytes(index, rawBytes, 0, rawBytes.length))
		{
			resultBufferStream.write(rawBytes, 0, offset);
		}

		// Check if buffer is empty.
		if (resultBufferStream.size() == 0) {
			// No bytes read: a non-empty text reading means an empty value, an empty or null
			// reading means SQL NULL, and a failing read falls back to an empty string.
			try
			{
				// Try to check if value is null.
				if (!StringUtil.isNullOrEmpty(resultSet.readText(index)))
				{
					return ("");
				}
				else
				{
					return (null);  // NULL value.
				}
			}
			catch (Exception e)
			{
				return ("");
			}
		}

		// Non-empty content is converted to a string by StringUtil.bytesToString.
		return (StringUtil.bytesToString(resultBufferStream.toByteArray()));
	}

//-----------------------------------------------------------------------------------------
//	processRows()
//
//		This method is expected to be called to actually do something useful, like storing
//		rows returned by a query into String, JSON etc...
//-----------------------------------------------------------------------------------------
	public abstract void processRows(ResultCursor data, int[] length, ColumnMetadata2[] rows)
		throws SqlException;
}  // class AbstractQueryJob
