package ZenteVan;

//-----------------------------------------------------------------------------------------
//	UploadDataCommand
//
//		InsertMode=Upload: the rows are sent as newline-delimited JSON in the upload of a load
//		job (BigQueryUploader); with WaitForBatchResults (verbose) the job is polled until done.
//
//-----------------------------------------------------------------------------------------
class UploadDataCommand extends AbstractQueryJob
{
	public UploadDataCommand(ExecutionContext4 service, InsertedRow session, TableStore callback)
	{
		super(service, session, callback);
	}

	@Override
	public void processRows(ResultCursor rows, int[] columnIndices, ColumnMetadata2[] columns) throws SqlException
	{
		refreshLastResult();
		StringBuilder data = new StringBuilder();
		int rowCount = readRows(rows, columnIndices, columns, data);
		boolean loaded = true;
		if (rowCount > 0)
		{
			this.session.set("UploadData", data.toString());
			InsertedRow[] results = this.service.fetchAll(new BigQueryUploader(), this.session);
			String jobId = results.length > 0 ? results[0].get("JobId") : null;
			String location = results.length > 0 ? results[0].get("Region") : null;
			if (StringUtil.isNullOrEmpty(jobId))
			{
				throw ExceptionFactory.create(new ErrorInfo2("Could not process bulk insert request: the load job was not created"));
			}
			if (this.verbose)
			{
				loaded = waitForJob(jobId, location, rowCount);
			}
			else
			{
				reportCreated(jobId, location, rowCount);
			}
		}

		if (this.polling)
		{
			this.service.setText("@affectedrows", loaded ? "" + rowCount : "0");
			this.service.flush();
		}
	}
}
