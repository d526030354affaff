package ZenteVan;

/**
 * Events of a ChannelForwarderCore (port forwarding): listening, connections accepted and
 * forwarded, disconnections and the end of forwarding.
 */
public interface ChannelForwarderEvents {
    void onConnected(String srcHost, String srcPort, int statusCode, String extraInfo);

    void onPortExposed(String bindAddress, String srcPort, String exposedPort);

    void onIdle();

    void onDisconnected(String srcHost, String srcPort, int statusCode, String extraInfo);

    void onConnectionInfo(int connectId, String egressAddress);

    void onListening(String bindAddress, String srcPort);

    void onMapped(String ingressAddress, String srcPort, String externalAddress, String externalPort);

    void onForwarded(String ingressAddress, String srcPort, String destinationAddress);

    void onRemoteConnected(String externalAddress, String externalPort, String remoteAddress);

    void onClosed(String bindAddress);

    void onDirectConnection(String directAddress, String configuredPort, String directPort, String remoteAddress);

    void onCompleted(int executionDurationMs, String connectivityMode, int totalItems, String serviceMode,
            String tlsParams, String proxyMode, String networkInterface, int completionStatus);
}
