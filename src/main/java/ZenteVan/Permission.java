package ZenteVan;

/**
 * A TURN permission for a peer host (RFC 5766 8): it lasts 300 seconds from its start.
 */
class Permission {
	static final int LIFETIME = 300;

	private String peerHost = "";
	private boolean autoRefresh;
	private long startTime;

	public String getPeerHost() {
		return peerHost;
	}

	public void setPeerHost(String peerHost) {
		this.peerHost = peerHost;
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

	/** @return the seconds left before the permission expires (0 or less: expired) */
	public int getRemainingLifetime() {
		return (int) (startTime + LIFETIME - System.currentTimeMillis() / 1000);
	}
}
