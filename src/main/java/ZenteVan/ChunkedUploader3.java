/*
 * Uploads a stream as one multipart upload. A first job starts the upload and stores its id, then
 * the stream is cut into chunks that a thread pool uploads as numbered parts. The caller polls the
 * shared completion tracker until every submitted part has reported. If any part failed, the
 * upload is aborted and that error is rethrown; otherwise a final job completes it. Errors from
 * the start and complete jobs come back through jobErrorRef, because the job lambdas cannot throw
 * them to the caller.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

// Splits an InputStream into chunks and uploads them in parallel as a single multipart upload.
class ChunkedUploader3  {
	private final ConnectionSession settings;
	private final static Object lock = new Object();

	public ChunkedUploader3(ConnectionSession settings) {
		this.settings = settings;
	}

	public void uploadInChunks(String fieldName, InputStream data) throws SqlException {
		final CompletionTracker coordinator = new CompletionTracker();

		// The size comes from the session property, then the connection setting, and defaults to
		// 10; values under 5 are rejected.
		int chunkSize = StringUtil.toInt(settings.getProperty("ChunkSize"), StringUtil.toInt(settings.getConnectionSetting("ChunkSize"), 10));
		if(chunkSize < 5) {
			throw ExceptionBuilder.error("The ChunkSize should be at least 5 MB.");
		}
		// The default of 10 gives 10 * 1024 * 1024 = 10485760 bytes per chunk.
		final int chunkBytes = chunkSize * 1024 * 1024; // ChunkSize is in MB
		
		int chunkNum = 0;

		// The start job stores the upload id here; every part task and the abort and complete jobs
		// read it from here.
		final AtomicReference<String> uploadIdRef = new AtomicReference<>();
		final AtomicReference<RuntimeWrapper> jobErrorRef = new AtomicReference<>();
		JobRunner.run(settings, () -> {
			UploadClient client = null;
			try {
				client = new UploadClient(settings, true);
				uploadIdRef.set(client.startUpload(fieldName));
			} catch(RuntimeWrapper ex) {
				LogScope.logException(ex);
				jobErrorRef.set(ex);
			} finally {
				if(client != null) {
					try {
						client.close();
					} catch (RuntimeWrapper ex) {
						LogScope.logException(ex);
					}
				}
			}
		});
		if(jobErrorRef.get() != null) {
			throw ExceptionFactory.wrap((Throwable) jobErrorRef.get());
		}

		// The thread count comes from the MaxThreads setting and defaults to 5.
		TaskPool uploadThreadPool = new TaskPool(coordinator, StringUtil.toInt(settings.getConnectionSetting("MaxThreads"), 5));
		uploadThreadPool.setBlocking(true);
		try {
			while(true) {
				// A new buffer is needed for each chunk because the previous buffer was handed to
				// a part task that may still be using it.
				byte[] dataBuffer = new byte[chunkBytes];

				int bytesRead = StringUtil.readFully(data, dataBuffer);
				if(bytesRead <= 0) {
					break;
				}
				if(bytesRead != dataBuffer.length) { // trim the last, partial chunk
					byte[] trimmedBytesData = new byte[bytesRead];
					System.arraycopy(dataBuffer, 0, trimmedBytesData, 0, bytesRead);
					dataBuffer = trimmedBytesData;
				}

				// Each part task gets its own session built from settings rather than the shared
				// instance.
				ConnectionSession partSettings = new ConnectionSession(settings);

				// chunkNum is pre-incremented, so parts are numbered from 1 and chunkNum ends
				// equal to the number submitted; a 25 MB stream with 10 MB chunks gives parts 1, 2
				// and 3, the last holding 5 MB.
				uploadThreadPool.submit(new PartUploadTask(++chunkNum, fieldName, uploadIdRef.get(), dataBuffer, partSettings));
			}

			// poll until all chunks have been processed
			while(true) {
				synchronized (lock) {
					StringUtil.waitQuietly(lock, 20);
				}

				// The loop ends once the tracker has counted as many finished parts as were
				// submitted; for an empty stream chunkNum is 0, so it ends after the first wait.
				if(coordinator.getCompletedCount() >= chunkNum) {
					break;
				}
			}

			if(coordinator.getError() != null) { // a chunk failed - abort the upload
				JobRunner.run(settings, () -> {
					UploadClient client = null;
					try {
						client = new UploadClient(settings);
						client.abortUpload(fieldName, uploadIdRef.get());
					} catch(RuntimeWrapper ex) {
						LogScope.logException(ex);
					} finally {
						if(client != null) {
							try {
								client.close();
							} catch (RuntimeWrapper ex) {
								LogScope.logException(ex);
							}
						}
					}
				
				});
				throw ExceptionFactory.wrap((Throwable) coordinator.getError());
			}

			// complete the upload
			JobRunner.run(settings, () -> {
				UploadClient client = null;
				try {
					client = new UploadClient(settings);
					client.completeUpload(fieldName, uploadIdRef.get());
				} catch(RuntimeWrapper ex) {
					LogScope.logException(ex);
					// jobErrorRef is reused here; it is still null at this point, because a start
					// error would already have been thrown.
					jobErrorRef.set(ex);
				} finally {
					if(client != null) {
						try {
							client.close();
						} catch (RuntimeWrapper ex) {
							LogScope.logException(ex);
						}
					}
				}

			});
			if(jobErrorRef.get() != null) {
				throw ExceptionFactory.wrap((Throwable) jobErrorRef.get());
			}
		} finally {
			// Running shutdown in finally releases the pool on success and on every thrown error.
			uploadThreadPool.shutdown();
		}
		
	}
	 
}
