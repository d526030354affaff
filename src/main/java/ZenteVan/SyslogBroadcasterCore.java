package ZenteVan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Sends syslog messages over UDP (RFC 3164 format for the formatted ones). When Active, the
 * component holds a socket bound to LocalPort (and LocalHost, when set); otherwise each message
 * goes out through a socket of its own. Broadcast addresses are allowed.
 */
class SyslogBroadcasterCore {

	/** Set while the owner applies its defaults: Active is then only recorded. */
	boolean initializing;

	private final SyslogBroadcasterEvents events;

	private boolean active;
	private String localHost = "";
	private int localPort;
	private String remoteHost = "";
	private int remotePort;
	private boolean acceptData;

	private DatagramSocket socket;

	SyslogBroadcasterCore(SyslogBroadcasterEvents events, Object owner) throws DriverException {
		this.events = events;
	}

	// ------------------------------------------------------------ settings

	public void setActive(boolean value) throws DriverException {
		if (initializing || value == active) {
			active = value;
			return;
		}
		if (value)
			open();
		else
			close();
		active = value;
	}

	public void setLocalHost(String value) throws DriverException {
		localHost = value == null ? "" : value;
	}

	public void setLocalPort(int value) throws DriverException {
		localPort = value;
	}

	public void setRemoteHost(String value) throws DriverException {
		remoteHost = value == null ? "" : value;
	}

	public void setRemotePort(int value) throws DriverException {
		remotePort = value;
	}

	public void setAcceptData(boolean value) throws DriverException {
		acceptData = value;
	}

	/** The value of a property by name (case does not matter). */
	public String getProperty(String name) throws DriverException {
		String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		switch (key) {
		case "active":
			return String.valueOf(active);
		case "localhost":
			return localHost;
		case "localport":
			return String.valueOf(socket != null ? socket.getLocalPort() : localPort);
		case "remotehost":
			return remoteHost;
		case "remoteport":
			return String.valueOf(remotePort);
		case "acceptdata":
			return String.valueOf(acceptData);
		default:
			throw new DriverException(201, "Unknown property: " + name + ".");
		}
	}

	// ------------------------------------------------------------ sending

	/** Sends a plain message as it is, or a formatted one built from priority, host, application and text. */
	public void send(ByteSource source) throws DriverException {
		if (remoteHost.length() == 0)
			throw new DriverException(203, "No RemoteHost is set.");
		byte[] packet = source.isPlain() ? source.getText().getBytes(StandardCharsets.UTF_8) : compose(source);
		int port = remotePort > 0 ? remotePort : 514;
		try {
			InetAddress address = InetAddress.getByName(remoteHost);
			DatagramPacket datagram = new DatagramPacket(packet, packet.length, address, port);
			if (socket != null) {
				socket.send(datagram);
			} else {
				try (DatagramSocket s = new DatagramSocket()) {
					s.setBroadcast(true);
					s.send(datagram);
				}
			}
		} catch (IOException e) {
			throw new DriverException(e, 204, "Cannot send to " + remoteHost + ":" + port + ": " + e.getMessage());
		}
		fireSent(packet, remoteHost, port);
	}

	/** An RFC 3164 message: &lt;PRI&gt;Mmm dd hh:mm:ss HOST APP: TEXT. */
	protected byte[] compose(ByteSource source) {
		ZonedDateTime now = ZonedDateTime.now();
		String timestamp = String.format(Locale.ROOT, "%s %2d %02d:%02d:%02d",
				now.getMonth().getDisplayName(TextStyle.SHORT, Locale.US), now.getDayOfMonth(),
				now.getHour(), now.getMinute(), now.getSecond());
		String app = source.getPart(1);
		String message = "<" + source.getCode() + ">" + timestamp + " " + hostOf(source) + " "
				+ (app.length() > 0 ? app + ": " : "") + source.getPart(2);
		return message.getBytes(StandardCharsets.UTF_8);
	}

	/** The host part of a formatted message: the given one, else this machine's name. */
	protected static String hostOf(ByteSource source) {
		String host = source.getPart(0);
		if (host.length() > 0)
			return host;
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	// ------------------------------------------------------------ socket

	private void open() throws DriverException {
		try {
			socket = localHost.length() > 0 ? new DatagramSocket(new InetSocketAddress(localHost, localPort))
					: new DatagramSocket(localPort);
			socket.setBroadcast(true);
		} catch (IOException e) {
			throw new DriverException(e, 205, "Cannot bind to port " + localPort + ": " + e.getMessage());
		}
		fireOpened(socket.getLocalPort(), remoteHost);
	}

	private void close() {
		if (socket != null) {
			socket.close();
			socket = null;
			fireClosed();
		}
	}

	// ------------------------------------------------------------ events

	protected void fireOpened(int port, String remote) {
		if (events != null)
			events.onConnected("Connected", port, remote);
	}

	protected void fireClosed() {
		if (events != null)
			events.onDisconnected("Disconnected", 0, "");
	}

	protected void fireSent(byte[] packet, String host, int port) {
		if (events != null)
			events.onDataOut("DataOut", 0, packet, host + ":" + port, "", "", new boolean[1]);
	}
}
