package ZenteVan;

/**
 * Stages the loaded data as one object in Google Cloud Storage (InsertMode=GCSStaging): start()
 * uploads it, finish() deletes it again. Each runs on the reader's worker and tells the listener
 * set at that time when it is over.
 */
public class StreamingResultReader extends ResultStreamReader
{
	private final GcsOptions options;

	public StreamingResultReader(GcsOptions options, ConnectionSettings2 settings) throws SqlException
	{
		super(settings);
		this.options = options;
		this.bufferHolder = new TaskPool(null, 1);
	}

	/** Uploads the loaded data as the object. */
	public void start() throws Exception
	{
		final ResultObserver observer = this.listener;
		final ByteStringBuilder data = new ByteStringBuilder();
		for (ByteStringBuilder chunk : this.chunks)
		{
			data.appendBytes(chunk.getBytes(), 0, chunk.size());
		}
		this.chunks.clear();
		addRow(new Task("GcsUpload-" + options.fileName, observer)
		{
			protected void work() throws Exception
			{
				upload(data.toByteArray());
			}
		});
	}

	/** Deletes the object. */
	public void finish()
	{
		addRow(new Task("GcsDelete-" + options.fileName, this.listener)
		{
			protected void work() throws Exception
			{
				ObjectDeleteParams params = new ObjectDeleteParams();
				params.bucketName = options.bucket;
				params.objectName = options.getObjectName();
				params.accessToken = options.accessToken;
				new ObjectBucketDeleter(params, settings).run();
			}
		});
	}

	private void upload(byte[] data) throws SqlException
	{
		UploadRequest request = new UploadRequest(null, settings);
		request.setUrl(CloudStorageApi.uploadUrl(options.bucket, options.getObjectName(),
			settings == null ? null : settings.getProperty("PrivateEndpointNameCloudStorage")));
		request.setAuthorization("Bearer " + options.accessToken);
		request.setContentType("application/octet-stream");
		RequestExecution execution = new RequestExecution(request);
		execution.setBody(data);
		HttpTransport transport = new HttpTransport();
		try
		{
			transport.send(execution, "POST");
		}
		catch (SqlException e)
		{
			throw CloudStorageApi.toException(transport.getStatusCode(), e);
		}
		finally
		{
			execution.close();
		}
	}

	/** A piece of work on the worker, whose outcome goes to the observer. */
	private abstract static class Task implements NamedTask
	{
		private final String name;
		private final ResultObserver observer;

		Task(String name, ResultObserver observer)
		{
			this.name = name;
			this.observer = observer;
		}

		protected abstract void work() throws Exception;

		public void run(TaskWorker worker)
		{
			String error = null;
			try
			{
				work();
			}
			catch (Throwable e)
			{
				error = StringUtil.getMessage(e);
				if (error == null)
				{
					error = e.toString();
				}
			}
			if (observer != null)
			{
				observer.complete(error);
			}
		}

		public String getName()
		{
			return name;
		}
	}
}
