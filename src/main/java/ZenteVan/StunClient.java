package ZenteVan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A STUN client over UDP (RFC 5389): sends requests built from the request attributes, with the
 * long-term credentials (User, Password, and the realm and nonce of the server's 401 answer) and
 * a FINGERPRINT, retransmits them (RTO 500 ms, doubling, 7 tries) until the answer with the same
 * transaction id comes, and hands other packets to handleReceived (Data indications to onPeerData).
 * Settings go through config("Name" / "Name=Value"): RemoteHost, RemotePort, LocalHost, LocalPort,
 * User, Password, TraceLevel, Timeout.
 */
public class StunClient {
	private static final int RTO_MS = 500;
	private static final int MAX_TRIES = 7;

	protected final Object lock = new Object();
	protected StunMessage response;
	protected volatile boolean responseReceived;
	protected boolean connected;

	private final Object listener;
	private final Object context;
	private final Vector<StunAttribute> requestAttributes = new Vector<StunAttribute>();
	private DatagramSocket socket;
	private boolean active;
	private String remoteHost = "";
	private int remotePort = 3478;
	private String localHost = "";
	private int localPort;
	private String user = "";
	private String password = "";
	private String realm = "";
	private String nonce = "";
	private int requestedLifetime;
	private int traceLevel;
	private int timeout = 10;

	private byte[] pending;
	private byte[] pendingId;
	private int tries;
	private long nextSend;
	private long firstSend;
	private long lastCheck = System.currentTimeMillis();

	public StunClient(Object listener, Object context) {
		this.listener = listener;
		this.context = context;
	}

	public Object getListener() {
		return listener;
	}

	public Object getContext() {
		return context;
	}

	public boolean isActive() {
		return active;
	}

	/** Opens (or closes) the UDP socket to RemoteHost:RemotePort. */
	public void setActive(boolean value) {
		if (value == active) {
			return;
		}
		if (value) {
			if (remoteHost.length() == 0) {
				throw new DriverException(2001, "RemoteHost must be set.");
			}
			try {
				socket = localHost.length() == 0 ? new DatagramSocket(localPort)
						: new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localHost), localPort));
				socket.connect(new InetSocketAddress(InetAddress.getByName(remoteHost), remotePort));
			} catch (IOException e) {
				throw new DriverException(e, 2002, "Cannot open the UDP socket to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
			}
			connected = true;
			trace(1, "Connected to " + remoteHost + ":" + remotePort + ".", "INFO");
		} else {
			connected = false;
			pending = null;
			if (socket != null) {
				socket.close();
			}
			socket = null;
		}
		active = value;
	}

	public void setRemoteHost(String host) {
		remoteHost = host == null ? "" : host;
	}

	public void setRemotePort(int port) {
		remotePort = port;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public void setCredentialRealm(String realm) {
		this.realm = realm == null ? "" : realm;
	}

	/** A LIFETIME other than the request's own, for Allocate requests (0: the request's). */
	public void setRequestedLifetime(int seconds) {
		requestedLifetime = seconds;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public int getLocalPort() {
		return socket != null ? socket.getLocalPort() : localPort;
	}

	/** The attributes of the next request or indication. */
	public List<StunAttribute> getRequestAttributes() {
		return requestAttributes;
	}

	/** Forgets the last response before a new request. */
	public void beginRequest() {
		synchronized (lock) {
			response = null;
			responseReceived = false;
		}
	}

	/** Sends a request of the method (class request) and waits for nothing: see doEvents. */
	public void sendRequest(int method) {
		StunMessage request = build(method & 0x3eef);
		if (method == 3 && requestedLifetime > 0) {
			request.getAttributes().removeIf(a -> a.getType() == StunMessage.LIFETIME);
			request.addLifetime(requestedLifetime);
		}
		byte[] key = null;
		if (user.length() > 0 && nonce.length() > 0) {
			request.addAttribute(StunMessage.USERNAME, user.getBytes(StandardCharsets.UTF_8));
			request.addAttribute(StunMessage.REALM, realm.getBytes(StandardCharsets.UTF_8));
			request.addAttribute(StunMessage.NONCE, nonce.getBytes(StandardCharsets.UTF_8));
			try {
				key = MessageDigest.getInstance("MD5").digest((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new DriverException(e, 2013, "MD5 is not available.");
			}
		}
		synchronized (lock) {
			response = null;
			responseReceived = false;
			pending = request.encode(key);
			pendingId = request.getTransactionId().clone();
			tries = 0;
			firstSend = System.currentTimeMillis();
		}
		transmit();
	}

	/** Sends an indication of the method (no answer is expected). */
	public void sendIndication(int method) {
		sendRaw(build((method & 0x3eef) | 0x0010).encode(null));
	}

	private StunMessage build(int type) {
		StunMessage message = new StunMessage();
		message.setType(type);
		message.getAttributes().addAll(requestAttributes);
		return message;
	}

	private void transmit() {
		synchronized (lock) {
			if (pending == null) {
				return;
			}
			tries++;
			nextSend = System.currentTimeMillis() + ((long) RTO_MS << (tries - 1));
			sendRaw(pending);
		}
	}

	public void sendRaw(byte[] data) {
		if (socket == null) {
			throw new DriverException(2003, "Not connected.");
		}
		try {
			socket.send(new DatagramPacket(data, data.length));
		} catch (IOException e) {
			throw new DriverException(e, 2004, "Cannot send to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
		if (traceLevel >= 3) {
			trace(3, data.length + " bytes sent.", "SENT");
		}
	}

	/** Waits a little for a packet and handles it, then runs the timers (retransmission, checkAllocation). */
	public void doEvents() {
		DatagramSocket s = socket;
		if (s == null) {
			connected = false;
			return;
		}
		byte[] buffer = new byte[65536];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			s.setSoTimeout(50);
			s.receive(packet);
			handleReceived(Arrays.copyOf(buffer, packet.getLength()));
		} catch (SocketTimeoutException e) {
			// nothing came
		} catch (IOException e) {
			connected = false;
			throw new DriverException(e, 2005, "Cannot receive from " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
		long now = System.currentTimeMillis();
		int elapsed = (int) (now - lastCheck);
		lastCheck = now;
		checkAllocation(elapsed);
	}

	/** Retransmits the outstanding request when its time came; fails it after the last try or the Timeout. */
	void checkAllocation(int pendingMilliSeconds) throws DriverException {
		byte[] outstanding;
		synchronized (lock) {
			outstanding = responseReceived ? null : pending;
		}
		if (outstanding == null || System.currentTimeMillis() < Math.min(nextSend, firstSend + timeout * 1000L)) {
			return;
		}
		if (tries >= MAX_TRIES || System.currentTimeMillis() - firstSend >= timeout * 1000L) {
			synchronized (lock) {
				pending = null;
			}
			throw new DriverException(2006, "Timeout: no answer from " + remoteHost + ":" + remotePort + ".");
		}
		trace(2, "Retransmitting the request (try " + (tries + 1) + ").", "REQUEST");
		transmit();
	}

	public boolean isSuccessResponse(int type) {
		return (type & 0x0110) == 0x0100;
	}

	public boolean isErrorResponse(int type) {
		return (type & 0x0110) == 0x0110;
	}

	/** ChannelData messages start with the bits 01 (channel numbers 0x4000-0x7FFF). */
	public boolean isChannelData(byte[] data) {
		return data.length >= 4 && (data[0] & 0xc0) == 0x40;
	}

	/** A packet came from the server. */
	protected void handleReceived(byte[] data) {
		StunMessage message = StunMessage.parse(data);
		notifyIncoming(data.length, data, message != null && !message.isFingerprintValid(), new boolean[] { message == null });
		if (message == null) {
			trace(1, "Packet that is not STUN dropped.", "RECEIVED");
			return;
		}
		int type = message.getType();
		if (isSuccessResponse(type) || isErrorResponse(type)) {
			synchronized (lock) {
				if (pendingId == null || !Arrays.equals(pendingId, message.getTransactionId())) {
					return;
				}
				if (isErrorResponse(type) && (message.getErrorCode() == 401 || message.getErrorCode() == 438)) {
					if (message.getAttribute(StunMessage.REALM) != null) {
						realm = message.text(StunMessage.REALM);
					}
					nonce = message.text(StunMessage.NONCE);
				}
				if (isSuccessResponse(type)) {
					reportAddresses(message);
				}
				response = message;
				pending = null;
				responseReceived = true;
			}
		} else if ((type & 0x0110) == 0x0010 && (type & 0x3eef) == 0x0007) { // Data indication
			StunAttribute peer = message.getAttribute(0x0012);
			StunAttribute payload = message.getAttribute(0x0013);
			if (peer != null && peer.isAddress() && payload != null) {
				onPeerData(peer.getAddress().getHostAddress(), peer.getPort(), payload.getValue());
			}
		}
	}

	private void reportAddresses(StunMessage message) {
		int[] types = { 0x0016, 0x0020, 0x0001 };
		java.util.ArrayList<StunAttribute> found = new java.util.ArrayList<StunAttribute>();
		for (int t : types) {
			StunAttribute a = message.getAttribute(t);
			if (a != null && a.isAddress()) {
				found.add(a);
			}
		}
		if (found.isEmpty()) {
			return;
		}
		String[] hosts = new String[found.size()];
		String[] families = new String[found.size()];
		String[] transports = new String[found.size()];
		long[] times = new long[found.size()];
		java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < found.size(); i++) {
			StunAttribute a = found.get(i);
			hosts[i] = a.getAddress().getHostAddress() + ":" + a.getPort();
			families[i] = a.getAddress().getAddress().length == 4 ? "IPv4" : "IPv6";
			transports[i] = "UDP";
			times[i] = System.currentTimeMillis();
			byte[] v = a.getValue();
			raw.write(v, 0, v.length);
		}
		notifyPeers(hosts, families, transports, times, raw.toByteArray());
	}

	/** Gets ("Name") or sets ("Name=Value") a setting. */
	public String config(String setting) throws DriverException {
		return handleProperty(new Attribute(setting));
	}

	protected String handleProperty(Attribute attribute) throws DriverException {
		if (attribute.nameIs("RemoteHost")) {
			if (attribute.isBare()) return remoteHost;
			remoteHost = attribute.getValue();
		} else if (attribute.nameIs("RemotePort")) {
			if (attribute.isBare()) return remotePort + "";
			remotePort = attribute.getInt();
		} else if (attribute.nameIs("LocalHost")) {
			if (attribute.isBare()) return localHost;
			localHost = attribute.getValue();
		} else if (attribute.nameIs("LocalPort")) {
			if (attribute.isBare()) return getLocalPort() + "";
			localPort = attribute.getInt();
		} else if (attribute.nameIs("User")) {
			if (attribute.isBare()) return user;
			user = attribute.getValue();
		} else if (attribute.nameIs("Password")) {
			if (attribute.isBare()) return password;
			password = attribute.getValue();
		} else if (attribute.nameIs("Realm")) {
			if (attribute.isBare()) return realm;
			realm = attribute.getValue();
		} else if (attribute.nameIs("TraceLevel")) {
			if (attribute.isBare()) return traceLevel + "";
			traceLevel = attribute.getInt();
		} else if (attribute.nameIs("Timeout")) {
			if (attribute.isBare()) return timeout + "";
			timeout = attribute.getInt();
		} else {
			throw new DriverException(201, "Unknown setting: " + attribute.getName());
		}
		return "";
	}

	protected void trace(String message, String opt) {
		trace(1, message, opt);
	}

	/** Event: a trace line of the given level. */
	protected void trace(int level, String message, String opt) {
	}

	/** Event: a packet came (its size and bytes, a bad fingerprint, whether it was not STUN). */
	public void notifyIncoming(int bytes, byte[] metaInformation, boolean wrongChecksum, boolean[] errors) {
	}

	/** Event: data relayed from a peer in a Data indication. */
	public void onPeerData(String peerHost, int peerPort, byte[] data) {
	}

	/** Event: the addresses a success response gave (relayed, mapped). */
	public void notifyPeers(String[] peerHosts, String[] addressTypes, String[] transportTypes, long[] readTimes,
			byte[] rawAddresses) {
	}
}
