/*
 * Uploads a stream to the remote file service in parallel fixed-size chunks under one concurrent
 * upload session. uploadInChunks opens the session with startUploadSession, reads the stream chunk
 * by chunk and hands each chunk with its byte offset to a blocking TaskPool. It then polls until
 * the CompletionTracker counts every submitted chunk, rethrows any recorded error, and calls
 * finishUploadSession with the total byte count. The pool is shut down whether or not the upload
 * succeeds.
 */
package ZenteVan;

import java.io.InputStream;

class ChunkedUploader2 
{
	private static final Object lock = new Object();
	private final ConnectionSession config;

	/**
	 * Creates an instance with the given connection configuration.
	 */
	public ChunkedUploader2(ConnectionSession config) 
	{
		this.config = config;
	}

	public void uploadInChunks(String endpoint, InputStream content) throws SqlException 
	{
		// The chunk size in megabytes comes from the ChunkSize property, then from the ChunkSize
		// connection setting, and defaults to 4.
		int MB = StringUtil.toInt(config.getProperty("ChunkSize"),      // ChunkSize
								StringUtil.toInt(config.getConnectionSetting("ChunkSize"), 
								4));                         // 4MB

		// Zero and any value not divisible by 4 are rejected; 8 passes and gives 8 × 1024 × 1024 =
		// 8388608-byte chunks.
		if((MB == 0) || (MB % 4 != 0)) 
		{
			throw ExceptionBuilder.configError("The specified chunk size is not a multiple of 4. The data uploaded with concurrent sessions must be multiple of 4194304bytes.");
		}

		final int chunkSize = MB * 1024 * 1024;                                         // In byte equivalents

		String sessionId = startUploadSession(this.config);

		long offset = 0;

		CompletionTracker rSnK = new CompletionTracker();
		int numChunks = 0;
		// MaxThreads limits the concurrent chunk uploads and defaults to 5.
		TaskPool pool = new TaskPool(rSnK,StringUtil.toInt(this.config.getConnectionSetting("MaxThreads"), 5));
		pool.setBlocking(true);

		try 
		{
			while(true) 
			{
				byte[] nextChunk = new byte[chunkSize];
				int readLen = StringUtil.readFully(content, nextChunk);

				if (readLen <= 0) break;
				// A short read is trimmed to its exact length and marks that chunk as the last
				// one.
				if(readLen != chunkSize) 
				{
					// Ensure we don't try and upload a byte[] that exceeds the original chunk size.
					byte[] temp = new byte[readLen];
					System.arraycopy(nextChunk, 0, temp, 0, readLen);
					nextChunk = temp;
				}

				// Create a new ConnectionSession for each call.
				ConnectionSession sessConfig = new ConnectionSession(this.config);                       
				// Each task gets its own copy of the session configuration, its 1-based sequence
				// number and its starting offset; with 4 MiB chunks the second chunk starts at
				// 4194304.
				pool.submit(new UploadChunk(++numChunks, sessionId, nextChunk, offset, (readLen != chunkSize), sessConfig));  
				offset += readLen;
			}
			// The loop runs at least once, even when the stream was empty and no chunks were
			// submitted.
			do
			{
				synchronized (lock) { StringUtil.waitOn(lock, 20); }
			}
			while (rSnK.getCompletedCount() < numChunks);

			if (rSnK.getError() != null)
				throw ExceptionFactory.wrap((Throwable) rSnK.getError());                   

			// By now offset equals the total number of bytes read, which the finish call needs for
			// its cursor.
			finishUploadSession(this.config, endpoint, sessionId, offset);
		} 
		finally { pool.shutdown(); }
	}

	/**
	 * Starts a concurrent upload session and returns its session id.
	 */
	private static String startUploadSession(ConnectionSession sessConfig) throws SqlException 
	{
		final ResponseBuffer capture = new ResponseBuffer();

		JobRunner.run(sessConfig, () -> {

			// The buffer is cleared inside the job, so each run of the job starts from an empty
			// response.
			capture.clear();

			UploadRequest uploadRequest = RequestFactory.create(sessConfig, false);
			uploadRequest.setUrl("https://content.dropboxapi.com/2/files/upload_session/start");
			uploadRequest.setContentType("application/octet-stream");
			uploadRequest.setHeader("Dropbox-API-Arg", "{\"session_type\":\"concurrent\"}");

			RequestExecution execution = new RequestExecution(uploadRequest);
			execution.setHandler(capture);

			HttpExecutor.execute(execution, "POST");
		});

		String responseString = capture.getContent();

		JsonQuery parser = new JsonQuery();
		parser.setLenient(true);
		parser.setInput(responseString);

		parser.parse();
		parser.select("/json/session_id");

		// The session id is read from the lenient parse of the JSON response.
		return StringUtil.clean(parser.getValue(), true);
	}

	/**
	 * Finishes the upload session and commits the uploaded data to the
	 * file at the given path, overwriting it.
	 */
	private static void finishUploadSession(ConnectionSession sessConfig, String endpoint, String sessionId, long offset) throws SqlException 
	{
		JsonBuilder builder = new JsonBuilder();
		// The JSON is kept unformatted because it is sent in a request header, not in the body.
		builder.setFormatted(false);
		builder.put("/json/cursor/session_id", sessionId, JsonType.STRING);
		builder.put("/json/cursor/offset", StringUtil.fromLong(offset), JsonType.NUMBER);
		builder.put("/json/commit/path", endpoint, JsonType.STRING);
		// overwrite mode replaces any existing file at the endpoint path.
		builder.put("/json/commit/mode", "overwrite", JsonType.STRING);
		final String json = builder.toString();

		JobRunner.run(sessConfig, () -> {
			UploadRequest uploadRequest = RequestFactory.create(sessConfig, false);
			uploadRequest.setUrl("https://content.dropboxapi.com/2/files/upload_session/finish");
			uploadRequest.setContentType("application/octet-stream");
			uploadRequest.setHeader("Dropbox-API-Arg", json);

			RequestExecution exec = new RequestExecution(uploadRequest);

			HttpExecutor.execute(exec, "POST");
		});
	}
}
