package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the protocol clients (HttpRequestClient, MqttClientAdapter): the protocol, mode and
 * security settings, the credentials, and the reading of a response head (status line and
 * header lines) from the header text or the input stream, with events per header.
 */
public class ProtocolClient {
	protected String name;
	protected Object caller;
	protected Object owner;

	/** The stream the response is read from. */
	protected InputStream inputStream = null;

	private String protocol = "";
	private int mode = 0;
	private boolean secure = false;

	private int authScheme = 0;
	private String user = "";
	private String password = "";

	private String headerText = "";
	private String statusLine = "";
	private int statusCode = 0;
	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> elements = new ArrayList<Object[]>();
	private int lastErrorCode = 0;
	private String lastError = "";

	public ProtocolClient(Object caller, Object owner) {
		this("", caller, owner);
	}

	public ProtocolClient(String name, Object caller, Object owner) {
		this.name = name == null ? "" : name;
		this.caller = caller;
		this.owner = owner;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol == null ? "" : protocol;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public int getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(int authScheme) {
		this.authScheme = authScheme;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/** Sets the head of the response (status line and header lines, CRLF separated) to be read by readStatus/readHeaders. */
	public void setHeaderText(String headerText) {
		this.headerText = headerText == null ? "" : headerText;
	}

	public String getStatusLine() {
		return statusLine;
	}

	/** Reads one line (up to LF, without CR/LF) from the stream; "" at the end of the stream. */
	protected String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r')
				line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** Takes the status line: the first line of the header text, or else the next line of the input stream. */
	protected void readStatus() {
		statusLine = "";
		statusCode = 0;
		if (headerText.length() > 0) {
			int eol = headerText.indexOf('\n');
			statusLine = (eol < 0 ? headerText : headerText.substring(0, eol)).trim();
		} else if (inputStream != null) {
			try {
				statusLine = readLine(inputStream).trim();
			} catch (IOException ex) {
				throw new DriverException(ex);
			}
		}
	}

	/** Reads the header lines after the status line ("Name: value", folded lines joined), firing onHeader for each. */
	protected void readHeaders() {
		headers.clear();
		List<String> lines = new ArrayList<String>();
		if (headerText.length() > 0) {
			String[] all = headerText.split("\r?\n");
			for (int i = 1; i < all.length && all[i].length() > 0; i++)
				lines.add(all[i]);
		} else if (inputStream != null) {
			try {
				String line;
				while ((line = readLine(inputStream)).length() > 0)
					lines.add(line);
			} catch (IOException ex) {
				throw new DriverException(ex);
			}
		}
		String headerName = null;
		StringBuilder headerValue = new StringBuilder();
		for (String line : lines) {
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && headerName != null) {
				headerValue.append(' ').append(line.trim());
				continue;
			}
			if (headerName != null)
				onHeader(headerName, headerValue.toString());
			int colon = line.indexOf(':');
			headerName = (colon < 0 ? line : line.substring(0, colon)).trim();
			headerValue.setLength(0);
			if (colon >= 0)
				headerValue.append(line.substring(colon + 1).trim());
		}
		if (headerName != null)
			onHeader(headerName, headerValue.toString());
	}

	/** Takes the status code from "PROTOCOL/VERSION CODE TEXT"; a code of 300 or more is an error. */
	protected void handleStatusLine(String line) {
		String[] parts = (line == null ? "" : line.trim()).split(" ", 3);
		if (parts.length < 2)
			throw new DriverException(151, "Invalid status line: \"" + line + "\".");
		try {
			statusCode = Integer.parseInt(parts[1]);
		} catch (NumberFormatException ex) {
			throw new DriverException(151, "Invalid status line: \"" + line + "\".");
		}
		if (statusCode >= 300) {
			lastErrorCode = statusCode;
			lastError = line.trim();
			throw new DriverException(statusCode, line.trim());
		}
	}

	/** Gets ("Name") or sets ("Name=value") a setting by name; unknown names are an error. */
	protected String config(Attribute source) throws DriverException {
		if (source.nameIs("Protocol")) {
			if (source.isBare())
				return protocol;
			setProtocol(source.getValue());
		} else if (source.nameIs("Mode")) {
			if (source.isBare())
				return String.valueOf(mode);
			setMode(source.getInt());
		} else if (source.nameIs("Secure")) {
			if (source.isBare())
				return secure ? "True" : "False";
			setSecure(source.getBoolean());
		} else if (source.nameIs("StatusLine") && source.isBare()) {
			return statusLine;
		} else if (source.nameIs("StatusCode") && source.isBare()) {
			return String.valueOf(statusCode);
		} else if (source.nameIs("HeaderCount") && source.isBare()) {
			return String.valueOf(headers.size());
		} else if (source.nameIs("HeaderName") && source.isBare()) {
			return headers.get(source.getIndex())[0];
		} else if (source.nameIs("HeaderValue") && source.isBare()) {
			return headers.get(source.getIndex())[1];
		} else if (source.nameIs("ElementCount") && source.isBare()) {
			return String.valueOf(elements.size());
		} else if (source.nameIs("ElementValue") && source.isBare()) {
			Object value = elements.get(source.getIndex())[3];
			return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
		} else if (source.nameIs("LastError") && source.isBare()) {
			return lastErrorCode == 0 ? "" : lastErrorCode + ": " + lastError;
		} else {
			throw new DriverException(107, "Unknown configuration setting: " + source.getName() + ".");
		}
		return "";
	}

	/** Forgets the response of an earlier request. */
	protected void beforeSend() {
		headerText = "";
		statusLine = "";
		statusCode = 0;
		headers.clear();
		elements.clear();
		lastErrorCode = 0;
		lastError = "";
	}

	/** Reads the response head if it has not been read yet. */
	protected void afterSend() {
		if (statusLine.length() == 0 && (headerText.length() > 0 || inputStream != null)) {
			readStatus();
			readHeaders();
		}
	}

	/** Closes the response stream. */
	public void closeStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ex) {
				throw new DriverException(ex);
			} finally {
				inputStream = null;
			}
		}
	}

	/** A response header was read: it is kept in the header list. */
	public void onHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** An element of the response body was read: it is kept with the others. */
	public void onElement(String name, String instanceName, String elementName, String elementValue) {
		elements.add(new Object[] { name, instanceName, elementName, elementValue });
	}

	public void onBinaryElement(String name, String instanceName, String elementName, byte[] elementValue) {
		elements.add(new Object[] { name, instanceName, elementName, elementValue });
	}

	/** An error was reported: it becomes the last error. */
	public void onError(int code, String message) {
		lastErrorCode = code;
		lastError = message == null ? "" : message;
	}
}
