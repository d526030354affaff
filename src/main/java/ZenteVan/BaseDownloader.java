package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Downloads a URL over HTTP as an operation: the URL and its query parameters (addParameter),
 * the request the subclass makes with its authentication (configureAuth, then prepareSession
 * puts the parameters on its URL), the method (setMethod sends the request with it), and the
 * response body handed chunk by chunk to onData, which writes it to the output the subclass
 * makes (createOutput) and keeps its first bytes in buffer.
 */
public abstract class BaseDownloader {
	/** The most bytes of the response body kept in buffer. */
	private static final int CHUNK_LIMIT = 64 * 1024;

	protected ExecutionContext4 settings;
	protected UploadRequest client;
	protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	protected OutputSink output;
	protected Exception pendingError;
	private String url = "";
	private final StringBuilder query = new StringBuilder();

	public BaseDownloader() {
	}

	public BaseDownloader(ExecutionContext4 context) throws SqlException {
		this.settings = context;
	}

	/** Makes the request (client) for the URL, with its authentication. */
	public abstract void configureAuth(String host) throws SqlException;

	/** Makes the output the response body is written to. */
	public abstract OutputSink createOutput() throws SqlException;

	/** Adds a query parameter; one without a name is the URL itself. */
	public void addParameter(String name, String value) {
		if (name == null || name.length() == 0) {
			url = value == null ? "" : value;
			return;
		}
		query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value));
	}

	/** Sends the request with the method (GET, PUT...) and writes the response body to the output. */
	public void setMethod(String method) throws SqlException {
		buffer.reset();
		pendingError = null;
		configureAuth(url);
		output = createOutput();
		RequestExecution execution = new RequestExecution(client);
		execution.setHandler(new ResponseDiscarder() {
			@Override
			public void onTransfer(int direction, byte[] data, int offset, int length) {
				if (direction == 1) {
					onData(0, length, 0, Arrays.copyOfRange(data, offset, offset + length));
				}
			}
		});
		execution.execute(method.toUpperCase(Locale.ROOT));
		output.close();
		if (pendingError != null) {
			throw new SqlException("download", "Could not write the response of " + client.getUrl() + ": "
					+ StringUtil.describe(pendingError), pendingError);
		}
	}

	/** Puts the query parameters on the URL of the request. */
	protected void prepareSession() {
		if (query.length() > 0) {
			String target = client.getUrl();
			client.setUrl(target + (target.indexOf('?') < 0 ? '?' : '&') + query);
		}
	}

	protected int getChunkLimit() {
		return CHUNK_LIMIT;
	}

	/** A chunk of the response body: its first bytes are kept in buffer, all go to the output. */
	public void onData(int index, long size, int flags, byte[] data) {
		try {
			if (buffer.size() < getChunkLimit()) {
				buffer.write(data, 0, Math.min(data.length, getChunkLimit() - buffer.size()));
			}
			output.write(data, 0, data.length);
		} catch (Exception e) {
			pendingError = e;
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new DriverException(e);
		}
	}
}
