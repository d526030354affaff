package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Forwards syslog messages over UDP like SyslogBroadcasterCore; Mode 1 formats them by
 * RFC 5424 instead of RFC 3164. The account settings are kept as properties. Each send and each
 * change of the socket is reported as a status.
 */
class SyslogForwarderCore extends SyslogBroadcasterCore {

	private static final DateTimeFormatter RFC5424_TIME =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

	private final FtpServerEvents events;

	private String user = "";
	private String password = "";
	private String account = "";
	private int mode;
	private int timeout;
	private long offset;
	private String fileName = "";
	private String directory = "";

	SyslogForwarderCore(FtpServerEvents events, Object owner) throws DriverException {
		super(null, owner);
		this.events = events;
	}

	public void setUser(String value) throws DriverException {
		user = value == null ? "" : value;
	}

	public void setPassword(String value) throws DriverException {
		password = value == null ? "" : value;
	}

	public void setAccount(String value) throws DriverException {
		account = value == null ? "" : value;
	}

	/** 0: RFC 3164, 1: RFC 5424. */
	public void setMode(int value) throws DriverException {
		mode = value;
	}

	public void setTimeout(int value) throws DriverException {
		timeout = value;
	}

	public void setOffset(long value) throws DriverException {
		offset = value;
	}

	public void setFileName(String value) throws DriverException {
		fileName = value == null ? "" : value;
	}

	public void setDirectory(String value) throws DriverException {
		directory = value == null ? "" : value;
	}

	@Override
	public String getProperty(String name) throws DriverException {
		String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		switch (key) {
		case "user":
			return user;
		case "password":
			return password;
		case "account":
			return account;
		case "mode":
			return String.valueOf(mode);
		case "timeout":
			return String.valueOf(timeout);
		case "offset":
			return String.valueOf(offset);
		case "filename":
			return fileName;
		case "directory":
			return directory;
		default:
			return super.getProperty(name);
		}
	}

	/** In Mode 1 an RFC 5424 message: &lt;PRI&gt;1 TIMESTAMP HOST APP - - - TEXT. */
	@Override
	protected byte[] compose(ByteSource source) {
		if (mode != 1)
			return super.compose(source);
		String app = source.getPart(1);
		String message = "<" + source.getCode() + ">1 " + RFC5424_TIME.format(Instant.now()) + " " + hostOf(source)
				+ " " + (app.length() > 0 ? app : "-") + " - - - " + source.getPart(2);
		return message.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected void fireOpened(int port, String remote) {
		if (events != null)
			events.onStatus(0, "Bound to local port " + port + ".");
	}

	@Override
	protected void fireClosed() {
		if (events != null)
			events.onStatus(0, "Socket closed.");
	}

	@Override
	protected void fireSent(byte[] packet, String host, int port) {
		if (events != null)
			events.onStatus(0, "Sent " + packet.length + " bytes to " + host + ":" + port + ".");
	}
}
