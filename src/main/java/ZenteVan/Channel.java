package ZenteVan;

/**
 * A TURN channel binding (RFC 5766 11): a channel number for a peer address, lasting 600 seconds
 * from its start.
 */
class Channel {
	static final int LIFETIME = 600;

	private String id = "";
	private String peerHost = "";
	private int peerPort;
	private boolean autoRefresh;
	private long startTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPeerHost() {
		return peerHost;
	}

	public void setPeerHost(String peerHost) {
		this.peerHost = peerHost;
	}

	public int getPeerPort() {
		return peerPort;
	}

	public void setPeerPort(int peerPort) {
		this.peerPort = peerPort;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/** @param startTime the start, in seconds since the epoch */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** @return the seconds left before the binding expires (0 or less: expired) */
	public int getRemainingLifetime() {
		return (int) (startTime + LIFETIME - System.currentTimeMillis() / 1000);
	}
}
