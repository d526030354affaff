package ZenteVan;

/**
 * This class implements a syslog forwarder.
 * 
 */
public class SyslogForwarder implements FtpServerEvents {
    /**
     * Does the forwarding and gets this object as the receiver of its events.
     */
    private SyslogForwarderCore forwarder = null;

    /**
     * Optional. When it is null, every event below is dropped.
     */
    private SyslogForwarderListener listener = null;

    /**
     * Constructor.
     */
    public SyslogForwarder() {
        this(null);
    }

    /**
     * Constructor, allows event handlers to be specified.
     * @param listener Event handler.
     */
    public SyslogForwarder(SyslogForwarderListener listener) {
        this(listener, null);
    }

    public SyslogForwarder(SyslogForwarderListener listener, Object owner) {
        this.listener = listener;
        // instantiate object
        try {
            // Without an owner, this object serves as its own owner.
            forwarder = new SyslogForwarderCore(this, owner == null ? this : owner);
            // initialize default values
            forwarder.initializing = true;
            // Defaults are set with the initializing flag on: inactive, empty hosts, ports 0,
            // empty user, password and account, mode 0, timeout 60, offset 0, empty file name and
            // directory.
            forwarder.setActive(false);
            forwarder.setLocalHost("");
            forwarder.setRemoteHost("");
            forwarder.setLocalPort(0);
            forwarder.setRemotePort(0);
            forwarder.setUser("");
            forwarder.setPassword("");
            forwarder.setAccount("");
            forwarder.setMode(0);
            forwarder.setTimeout(60);
            forwarder.setOffset(0L);
            forwarder.setFileName("");
            forwarder.setDirectory("");
        } catch (DriverException e2) {
        }
        // Cleared after the defaults, even when one of them threw and the exception was discarded.
        forwarder.initializing = false;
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
            forwarder.send(new ByteSource(data));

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
            forwarder.send(new ByteSource(pri, host, app, data));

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
            return forwarder.getProperty(propName);
        }
        catch (DriverException e) {
            // Driver errors are rethrown unchecked.
            throw new RuntimeWrapper(e);
        }
    }

    @Override
    public void onStatus(int statusCode, String statusMsg) {
        // Events pass unchanged to the listener. With no listener they are dropped.
        if (listener != null)
            listener.onStatus(statusCode, statusMsg);
    }

    @Override
    public void onNamedStatus(String srcHost, int statusCode, String statusMsg) {
        if (listener != null)
            listener.onNamedStatus(srcHost, statusCode, statusMsg);
    }

    @Override
    public void onWarning(int errorCode, String errorMsg) {
        if (listener != null)
            listener.onWarning(errorCode, errorMsg);
    }

    @Override
    public void onReply(int reply) {
        if (listener != null)
            listener.onReply(reply);
    }

    @Override
    public void onRequest(int event, String eventReply) {
        if (listener != null)
            listener.onRequest(event, eventReply);
    }

    @Override
    public void onFileEvent(String operation, String itemName) {
        if (listener != null)
            listener.onFileEvent(operation, itemName);
    }

    @Override
    public void onFileEventDetail(int eventType, String itemName, String detail) {
        if (listener != null)
            listener.onFileEventDetail(eventType, itemName, detail);
    }

    @Override
    public void onFlag(String itemName, boolean[] cancel) {
        // With no listener, cancel keeps whatever the caller set.
        if (listener != null)
            listener.onFlag(itemName, cancel);
    }

    @Override
    public void onAccountChange(String filterName, String account, String domain, String itemName, String oldValue, boolean added) {
        if (listener != null)
            listener.onAccountChange(filterName, account, domain, itemName, oldValue, added);
    }

    @Override
    public void onDataReceived(byte[] data, String filterName, String account, String domain, boolean[] cancel) {
        // With no listener, cancel keeps whatever the caller set.
        if (listener != null)
              listener.onDataReceived(data, filterName, account, domain, cancel);
    }

    @Override
    public void onNotice(String filterName) {
        if (listener != null)
              listener.onNotice(filterName);
    }

    @Override
    public void onAbort(int level) {
        if (listener != null)
            listener.onAbort(level);
    }

    @Override
    public void onReplyText(String srcHost, int errorCode, String extraInfo) {
        if (listener != null)
              listener.onReplyText(srcHost, errorCode, extraInfo);
    }

    @Override
    public void onDataChunk(int statusCode, long dataLen_low, int dataLen_high, byte[] data) {
        // The data length comes split into a low and a high part, and both are passed on
        // unchanged.
        if (listener != null)
              listener.onDataChunk(statusCode, dataLen_low, dataLen_high, data);
    }
}
