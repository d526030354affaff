package ZenteVan;

/**
 * One part of a parallel multipart upload (ChunkedUploader3): uploads the chunk as the part of its
 * number on its own client and session, again after a retryable failure (JobRunner).
 */
class PartUploadTask implements NamedTask {
	private final int number;
	private final String name;
	private final String uploadId;
	private final byte[] data;
	private final ConnectionSession settings;

	PartUploadTask(int number, String name, String uploadId, byte[] data, ConnectionSession settings) {
		this.number = number;
		this.name = name;
		this.uploadId = uploadId;
		this.data = data;
		this.settings = settings;
	}

	@Override
	public void run(TaskWorker taskWorker) throws Exception {
		JobRunner.run(settings, () -> {
			UploadClient client = new UploadClient(settings);
			try {
				client.uploadPart(name, uploadId, number, data);
			} finally {
				client.close();
			}
		});
	}

	@Override
	public String getName() {
		return "Part " + number + " of " + name;
	}
}
