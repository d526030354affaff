/*
 * Public wrapper around a ChannelForwarderCore. The constructor creates the core, passing itself
 * as the event sink and either the given owner or itself as the owner, and applies defaults while
 * the core is flagged as initializing. Property reads go to the core, and its checked
 * DriverException is rethrown as an unchecked RuntimeWrapper. The core reports events back through
 * the ChannelForwarderEvents methods. Each event is passed on unchanged to the listener when one
 * is set and dropped otherwise.
 */
package ZenteVan;

/**
 * This class implements a channel forwarder.
 * 
 */
public class ChannelForwarder implements ChannelForwarderEvents {

    /**
     * Core object that does the work; it is created once in the constructor.
     */
    private ChannelForwarderCore transport = null;

    /**
     * Optional receiver of events; it may be null, and every event method checks for that.
     */
    private ChannelForwarderListener listener = null;

    /**
     * Constructor.
     */
    public ChannelForwarder() {
        this(null);
    }

    /**
     * Constructor, allows event handlers to be specified.
     * @param listener Event handler.
     */
    public ChannelForwarder(ChannelForwarderListener listener) {
        this(listener, null);
    }

    /**
     * Both shorter constructors end here, with null for any argument they omit.
     */
    public ChannelForwarder(ChannelForwarderListener listener, Object owner) {
        this.listener = listener;
        // instantiate object
        try {
            transport = new ChannelForwarderCore(this, owner == null ? this : owner);
            // initialize default values
            transport.initializing = true;
            // The defaults (inactive, not secure, no keep-alive) are applied while the
            // initializing flag is set; the flag is cleared after the try block.
            transport.setActive(false);
            transport.setSecure(false);
            transport.setKeepAlive(false);
        } catch (DriverException e2) {
        }
        transport.initializing = false;
    }

    /**
     * Gets the value for a property.
     * @param propName Name of the property whose value is desired.
     * @return Value of the specified property.
     */
    public String getProperty(String propName) {
        try {
            return transport.getProperty(propName);
        }
        catch (DriverException e) {
            // DriverException is checked, so it is wrapped to keep this method free of a throws
            // clause.
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Every event method from here down follows one pattern: with a null listener, the event is
     * dropped without notice.
     */
    @Override
    public void onConnected(String srcHost, String srcPort, int statusCode, String extraInfo) {
        if (listener != null)
            listener.onConnected(srcHost, srcPort, statusCode, extraInfo);
    }

    @Override
    public void onPortExposed(String bindAddress, String srcPort, String exposedPort) {
        if (listener != null)
            listener.onPortExposed(bindAddress, srcPort, exposedPort);
    }

    @Override
    public void onIdle() {
        if (listener != null)
            listener.onIdle();
    }

    @Override
    public void onDisconnected(String srcHost, String srcPort, int statusCode, String extraInfo) {
        if (listener != null)
            listener.onDisconnected(srcHost, srcPort, statusCode, extraInfo);
    }

    @Override
    public void onConnectionInfo(int connectId, String egressAddress) {
        if (listener != null)
            listener.onConnectionInfo(connectId, egressAddress);
    }

    @Override
    public void onListening(String bindAddress, String srcPort) {
        if (listener != null)
            listener.onListening(bindAddress, srcPort);
    }

    @Override
    public void onMapped(String ingressAddress, String srcPort, String externalAddress, String externalPort) {
        if (listener != null)
            listener.onMapped(ingressAddress, srcPort, externalAddress, externalPort);
    }

    @Override
    public void onForwarded(String ingressAddress, String srcPort, String destinationAddress) {
        if (listener != null)
            listener.onForwarded(ingressAddress, srcPort, destinationAddress);
    }

    @Override
    public void onRemoteConnected(String externalAddress, String externalPort, String remoteAddress) {
        if (listener != null)
            listener.onRemoteConnected(externalAddress, externalPort, remoteAddress);
    }

    @Override
    public void onClosed(String bindAddress) {
        if (listener != null)
            listener.onClosed(bindAddress);
    }

    @Override
    public void onDirectConnection(String directAddress, String configuredPort, String directPort, String remoteAddress)
    {
        if (listener != null)
            listener.onDirectConnection(directAddress, configuredPort, directPort, remoteAddress);
    }

    /**
     * Passes all eight completion values through in the same order they arrive.
     */
    @Override
    public void onCompleted(int executionDurationMs, String connectivityMode, int totalItems,
                     String serviceMode, String tlsParams,
                     String proxyMode, String networkInterface, int completionStatus)
    {
        if (listener != null)
            listener.onCompleted(executionDurationMs, connectivityMode, totalItems, serviceMode, tlsParams,
                proxyMode, networkInterface, completionStatus);
    }

}
