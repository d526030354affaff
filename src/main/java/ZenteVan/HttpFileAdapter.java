/*
 * Adapts a file-system connection to HTTP requests. download builds an OPEN operation URL from the
 * connection settings and the task path, issues it as a GET through RequestExecution, and passes
 * the transfer listener in as the response handler. list hands the same connection, path and base
 * URL to FileStreamOpener. Failures from both go through translateError, which rewrites some 404
 * and 403 responses as file-specific errors. exists and upload always throw, and close and flush
 * only forward to the listener.
 */
package ZenteVan;

import java.io.InputStream;

public class HttpFileAdapter implements FileSystemConnection {

	private final ConnectionSession connection;
	private final TransferListener listener;
	private final String baseUrl;

	public HttpFileAdapter(ConnectionSession connection, TransferListener listener) throws SqlException {
		super();

		this.connection = connection;
		// JSON paths of the error message and exception name in error responses.
		StringUtil.registerErrorPaths(this.connection.getProperties(), new String[] {
				"/json/RemoteException/message"
		}, new String[] {
				"/json/RemoteException/exception"
		});
		// Read once at construction and reused for every download and list call.
		this.baseUrl = connection.getProperty("baseUrl");
		this.listener = listener;
	}

	@Override
	public void download(RemoteFileTask task) throws SqlException {
		FileOperationRequest fileRequest = new FileOperationRequest();
		fileRequest.configure(this.connection.getSettings(), FileSystemApi.Operation.OPEN);
		fileRequest.setBaseUrl(this.baseUrl);
		fileRequest.setPath(task.getPath());
		fileRequest.addParams(new String[0], new String[0]);
		UploadRequest request = new UploadRequest(this.connection.getProperties(), ConnectionStringParser.parse(this.connection.getSettings()));
		request.setUrl(fileRequest.buildUrl());
		// The GET carries no body.
		request.setBody((byte[]) null);
		request.setOption("BufferSize", "10000000");
		RequestExecution execution = new RequestExecution(request);
		// The listener sees a description of the request before it runs, and then handles the
		// response; with a null listener, both are skipped.
		if (listener != null) {
			listener.onRequest(request.describe("GET"));
		}
		execution.setHandler(listener);
		// The translated error is thrown from the catch, and the finally still closes the
		// execution on success and on failure.
		try {
			execution.execute("GET");
		}
		catch (ErrorChainException e) {
			throw HttpFileAdapter.translateError(task, e);
		}
		finally {
			execution.close();
		}
	}

	@Override
	public FileList list(RemoteFileTask task) throws SqlException {
		FileStreamOpener opener = new FileStreamOpener();
		try {
			return opener.open(this.connection, task.getPath(), this.baseUrl);
		}
		catch (ErrorChainException e) {
			throw HttpFileAdapter.translateError(task, e);
		}
	}

	/**
	 * Maps 404 and 403 error responses to file-specific errors.
	 *
	 * @param task
	 * @param chain
	 */
	private static ErrorChainException translateError(RemoteFileTask task, ErrorChainException chain) {
		String statusCode = ExceptionFactory.statusCodeOf(chain);
		String message = chain.getMessage();
		// A 404 whose message contains both FileNotFoundException and "path is not a file" becomes
		// notAFile, and one with FileNotFoundException alone becomes notFound; any other status or
		// message returns the chain unchanged.
		if ("404".equals(statusCode)) {
			if (StringUtil.contains(message, "FileNotFoundException", true)) {
				if (StringUtil.contains(message, "path is not a file", true)) {
					chain = ExceptionBuilder.notAFile(task.getPath(), chain);
				}
				else {
					chain = ExceptionBuilder.notFound(task.getPath(), chain);
				}
			}
		}
		else if ("403".equals(statusCode)) {
			if (StringUtil.contains(message, "AccessControlException", true)) {
				chain = ExceptionBuilder.accessDenied(task.getPath(), chain);
			}
		}
		return chain;
	}

	@Override
	public void close() {
		// close and flush do nothing without a listener.
		if (this.listener != null) {
			this.listener.close();
		}
	}

	@Override
	public void flush() {
		if (this.listener != null) {
			this.listener.flush();
		}
	}

	@Override
	public boolean exists(RemoteFileTask task) throws SqlException {
		// Neither existence checks nor writes are supported by this adapter.
		throw ExceptionBuilder.notSupported();
	}

	@Override
	public void upload(RemoteFileTask task, InputStream input) throws SqlException {
		throw ExceptionBuilder.writeNotSupported();
	}

}
