package ZenteVan;

/**
 * One chunk of a concurrent Dropbox upload session (ChunkedUploader2): appends the chunk at its
 * offset (upload_session/append_v2), closing the session with the last chunk, on its own session,
 * again after a retryable failure (JobRunner).
 */
class UploadChunk implements NamedTask {
	private final int number;
	private final String sessionId;
	private final byte[] data;
	private final long offset;
	private final boolean last;
	private final ConnectionSession settings;

	UploadChunk(int number, String sessionId, byte[] data, long offset, boolean last, ConnectionSession settings) {
		this.number = number;
		this.sessionId = sessionId;
		this.data = data;
		this.offset = offset;
		this.last = last;
		this.settings = settings;
	}

	@Override
	public void run(TaskWorker taskWorker) throws Exception {
		JsonBuilder arg = new JsonBuilder();
		arg.setFormatted(false);
		arg.put("/json/cursor/session_id", sessionId, JsonType.STRING);
		arg.put("/json/cursor/offset", StringUtil.fromLong(offset), JsonType.NUMBER);
		arg.put("/json/close", StringUtil.fromBoolean(last), JsonType.BOOLEAN);
		final String json = arg.toString();
		JobRunner.run(settings, () -> {
			UploadRequest request = RequestFactory.create(settings, true);
			request.setUrl("https://content.dropboxapi.com/2/files/upload_session/append_v2");
			request.setHeader("Dropbox-API-Arg", json);
			RequestExecution execution = new RequestExecution(request);
			execution.setBody(data);
			HttpExecutor.execute(execution, "POST");
		});
	}

	@Override
	public String getName() {
		return "Chunk " + number + " of upload session " + sessionId;
	}
}
