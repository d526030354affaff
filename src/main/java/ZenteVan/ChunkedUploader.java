/*
 * Uploads a stream as a job of fixed-size blocks sent in parallel, then commits the block list
 * with a digest of the whole stream. startJob registers the job before any chunk is read. Each
 * chunk gets a fresh id, is hashed on the calling thread, and goes to the pool with its own copy
 * of the session. The method polls the shared tracker until the completed count matches the number
 * of submitted tasks, rethrows any recorded error, then calls commitJob. The pool is shut down
 * even when a step throws.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChunkedUploader
{
	public ChunkedUploader(ConnectionSession connectionInfo)
	{
		settings = connectionInfo;
	}

	public void upload(String project, String jobId, InputStream inputStream) throws SqlException
	{
		// chunk size is configured in megabytes
		int chunkSize = StringUtil.toInt(settings.getProperty("ChunkSize"), StringUtil.toInt(settings.getConnectionSetting("ChunkSize"), 64)) * 1024 * 1024;

		startJob(settings, project, jobId);

		int taskId = 0;
		CompletionTracker tracker = new CompletionTracker();
		// MaxThreads defaults to 5 concurrent tasks.
		TaskPool pool = new TaskPool(tracker, StringUtil.toInt(settings.getConnectionSetting("MaxThreads"), 5));

		pool.setBlocking(true);
		List<String> blockList = new ArrayList<String>();
		int readBytes;

		try
		{
			Hasher hasher = new Hasher();
			hasher.setAlgorithm(7);

			for(;;)
			{
				// A new array per chunk is needed because the submitted task keeps the previous
				// one, and reusing it would overwrite bytes not yet sent.
				byte[] buffer = new byte[chunkSize];
				readBytes = StringUtil.readFully(inputStream, buffer);
				// An empty stream submits nothing, leaving taskId at 0, so the job is committed
				// with an empty block list.
				if (readBytes <= 0)
				{
					break;
				}

				// Only the last chunk can be short: a 100 MB stream with 64 MB chunks ends with a
				// 36 MB array.
				if (readBytes != chunkSize)
				{
					byte[] newBuffer = new byte[readBytes];
					System.arraycopy(buffer, 0, newBuffer, 0, readBytes);
					buffer = newBuffer;
				}

				// Chunks are hashed in read order, so the digest does not depend on which task
				// finishes first.
				hasher.update(buffer, false);
				String id = StringUtil.encodeId(StringUtil.newGuid());
				// blockList keeps read order, which commitJob uses to add the blocks.
				blockList.add(id);

				ConnectionSession clonedSettings = new ConnectionSession(settings);
				pool.submit(new ChunkUploadTask(++taskId, project, jobId, id, buffer, clonedSettings));
			}

			// wait until every submitted chunk has finished
			do
			{
				// Timed waits on the static lock make the loop re-check the tracker at short
				// intervals.
				synchronized (lock)
				{
					StringUtil.waitOn(lock, 20);
				}
			}
			while (tracker.getCompletedCount() < taskId);

			// An error is only checked after every task has finished.
			if (tracker.getError() != null)
			{
				throw ExceptionFactory.wrap((Throwable) tracker.getError());
			}

			// The final call with an empty array and true finishes the running digest.
			String md5 = StringUtil.encodeDigest(hasher.update(new byte[0], true));
			commitJob(settings, project, jobId, blockList, md5);
		}
		finally
		{
			pool.shutdown();
		}
	}

	/**
	 * A failure here is logged and passed to handleError, and the client is closed on every path.
	 */
	private static void startJob(final ConnectionSession settings, final String project, final String jobId) throws SqlException
	{

		JobRunner.run(settings, new IJob()
		{
			@Override
			public void doWork() throws Exception
			{
				LoadJobClient client = new LoadJobClient(settings);
				try
				{
					client.setContainer(project);
					client.setEnabled(true);
					client.addEntry(jobId, 0, 0L);
				}
				catch (Exception e)
				{
					LogScope.logException(e);
					client.handleError(jobId, e);
				}
				finally
				{
					try
					{
						client.close();
					}
					catch (RuntimeWrapper e)
					{
						LogScope.logException(e);
					}
				}
			}
		});

	}

	/**
	 * The block ids are added in read order before commitBlocks sends them with the digest.
	 */
	private static void commitJob(final ConnectionSession settings, final String project, final String jobId, final List<String> blockList, final String md5) throws SqlException
	{

		JobRunner.run(settings, new IJob()
		{
			@Override
			public void doWork() throws Exception
			{
				LoadJobClient client = new LoadJobClient(settings);
				try
				{
					client.setContainer(project);
					client.setEnabled(true);

					for (String id : blockList)
					{
						client.addBlock(id, 1);
					}

					client.commitBlocks(jobId, "", md5);
				}
				catch (Exception e)
				{
					LogScope.logException(e);
					client.handleError(jobId, e);
				}
				finally
				{
					try
					{
						client.close();
					}
					catch (RuntimeWrapper e)
					{
						LogScope.logException(e);
					}
				}
			}
		});

	}

	/**
	 * Static, so it is shared by every uploader, and it is used only for the timed wait.
	 */
	private static final Object lock = new Object();
	private final ConnectionSession settings;
}
