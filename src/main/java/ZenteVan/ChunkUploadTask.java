package ZenteVan;

/**
 * One chunk of a parallel block-blob upload (ChunkedUploader): puts the chunk as the block of
 * the id (Put Block) on its own client and session, again after a retryable failure (JobRunner).
 */
class ChunkUploadTask implements NamedTask
{
	private final int number;
	private final String container;
	private final String blob;
	private final String blockId;
	private final byte[] data;
	private final ConnectionSession settings;

	public ChunkUploadTask(int number, String container, String blob, String blockId, byte[] data, ConnectionSession settings)
	{
		this.number = number;
		this.container = container;
		this.blob = blob;
		this.blockId = blockId;
		this.data = data;
		this.settings = settings;
	}

	@Override
	public void run(TaskWorker taskWorker) throws Exception
	{
		JobRunner.run(settings, new IJob()
		{
			@Override
			public void doWork() throws Exception
			{
				LoadJobClient client = new LoadJobClient(settings);
				try
				{
					client.setContainer(container);
					client.putBlock(blob, blockId, data);
				}
				catch (Exception e)
				{
					LogScope.logException(e);
					client.handleError(blob, e);
				}
				finally
				{
					client.close();
				}
			}
		});
	}

	@Override
	public String getName()
	{
		return "Chunk " + number + " of " + blob;
	}
}
