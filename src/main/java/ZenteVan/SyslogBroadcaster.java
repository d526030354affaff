package ZenteVan;

/**
 * This class implements a syslog broadcaster.
 * 
 */
public class SyslogBroadcaster implements SyslogBroadcasterEvents {

    /**
     * Does the sending and gets this object as the receiver of its events.
     */
    private SyslogBroadcasterCore broadcaster = null;

    /**
     * Optional. When it is null, every event below is dropped.
     */
    private SyslogBroadcasterListener listener = null;

    /**
     * Constructor.
     */
    public SyslogBroadcaster() {
        this(null);
    }

    /**
     * Constructor, allows event handlers to be specified.
     * @param listener Event handler.
     */
    public SyslogBroadcaster(SyslogBroadcasterListener listener) {
        this(listener, null);
    }

    public SyslogBroadcaster(SyslogBroadcasterListener listener, Object owner) {
        this.listener = listener;
        // instantiate object
        try {
            // Without an owner, this object serves as its own owner.
            broadcaster = new SyslogBroadcasterCore(this, owner == null ? this : owner);
            // initialize default values
            broadcaster.initializing = true;
            // Defaults are set with the initializing flag on: inactive, local and remote port 514,
            // the limited broadcast address as remote host, and no incoming data accepted.
            broadcaster.setActive(false);
            broadcaster.setLocalPort(514);
            broadcaster.setRemoteHost("255.255.255.255");
            broadcaster.setRemotePort(514);
            broadcaster.setAcceptData(false);
        } catch (DriverException e2) {
        }
        // Cleared after the defaults, even when one of them threw and the exception was discarded.
        broadcaster.initializing = false;
    }

    /**
     * Send the specified message.
     * @param data What to send.
     */
    public void send(String data) {
        // Sends the text as given. sendFormatted instead builds the message from priority, host
        // and app.
        try {
            // send message
            broadcaster.send(new ByteSource(data));

            // done
            return;
        }
        catch (DriverException e) {
            // Driver errors are rethrown unchecked.
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Send the specified message with the specified priority.
     * @param pri Priority value.
     * @param host Host name that is the source of the message.
     * @param app Application name that is the source of the message.
     * @param data What to send.
     */
    public void sendFormatted(int pri, String host, String app, String data)
    {
        try {
            // send message
            broadcaster.send(new ByteSource(pri, host, app, data));

            // done
            return;
        }
        catch (DriverException e) {
            // Driver errors are rethrown unchecked.
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Gets the value for a property.
     * @param propName Name of the property whose value is desired.
     * @return Value of the specified property.
     */
    public String getProperty(String propName) {
        try {
            return broadcaster.getProperty(propName);
        }
        catch (DriverException e) {
            // Driver errors are rethrown unchecked.
            throw new RuntimeWrapper(e);
        }
    }

    @Override
    public void onProgress(String evtName, int olenProgress, int messageLength, String reason) {
        // Events pass unchanged to the listener. With no listener they are dropped.
        if (listener != null)
            listener.onProgress(evtName, olenProgress, messageLength, reason);
    }

    @Override
    public void onConnected(String evtName, int localPort, String remoteAddress) {
        if (listener != null)
            listener.onConnected(evtName, localPort, remoteAddress);
    }

    @Override
    public void onTransfer(String evtName, int evtId, int limit, String extData) {
        if (listener != null)
            listener.onTransfer(evtName, evtId, limit, extData);
    }

    @Override
    public void onError(int evtId, String extData) {
        if (listener != null)
            listener.onError(evtId, extData);
    }

    @Override
    public void onRequest(int status, String url, String user, String password, String csrt, String destPath, String operation, boolean forceSessionDiscard, byte[] rawCommand, String srcPath, int curveId) {
        if (listener != null)
            listener.onRequest(status, url, user, password, csrt, destPath, operation, forceSessionDiscard, rawCommand, srcPath, curveId);
    }

    @Override
    public void onDataOut(String evtName, int evtId, byte[] rawCommand, String url, String user, String password, boolean[] bUnused) {
        // With no listener, bUnused keeps whatever the caller put in it.
        if (listener != null)
            listener.onDataOut(evtName, evtId, rawCommand, url, user, password, bUnused);
    }

    @Override
    public void onDataIn(String evtName, int evtId, byte[] rawCommand, String url, String user, String password, boolean[] bUnused) {
        if (listener != null)
            listener.onDataIn(evtName, evtId, rawCommand, url, user, password, bUnused);
    }

    @Override
    public void onDisconnected(String evtName, int evtId, String extData) {
        if (listener != null)
            listener.onDisconnected(evtName, evtId, extData);
    }
}
