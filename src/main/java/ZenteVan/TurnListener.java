package ZenteVan;

/**
 * The handler of a TurnAllocation's events: data relayed from peers, changes of the allocation,
 * its permissions and channels, trace lines, packets received and the addresses the server gave.
 */
public interface TurnListener {
	/** Data from a peer (channelId is empty when it came in a Data indication). */
	void dataReceived(String peerHost, int peerPort, String channelId, byte[] data);

	/** change: 0 the allocation ended, 1 a permission expired, 2 a channel expired. */
	void allocationChanged(int change, String channelId, String peerHost, int port);

	void traceMessage(int level, String message, String opt);

	void packetReceived(int bytes, byte[] metaInformation, boolean wrongChecksum, boolean[] errors);

	/** The addresses a response gave (relayed and mapped): hosts, IPv4/IPv6, UDP, times, raw bytes. */
	void peersReceived(String[] peerHosts, String[] addressTypes, String[] transportTypes, long[] readTimes,
			byte[] rawAddresses);
}
