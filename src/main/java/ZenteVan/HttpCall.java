package ZenteVan;

/**
 * A request whose JSON answer is read as records (DropboxFolderLister): runs it (POST when it has a
 * body, else GET) with the reader as the handler of the answer, then has the reader hand its
 * records on.
 */
class HttpCall {
	private final RequestExecution execution;
	private final JsonResponseReader reader;

	HttpCall(UploadRequest request, JsonResponseReader reader) {
		this.execution = new RequestExecution(request);
		this.reader = reader;
		this.execution.setHandler(reader);
	}

	public void setBody(String body) {
		execution.setBody(body);
	}

	public void execute() throws SqlException {
		execution.execute();
		reader.read();
	}

	public void close() {
		execution.close();
	}
}
