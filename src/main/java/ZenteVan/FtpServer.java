/*
 * Runs an FTP server on top of ServerBase. It builds a FtpConnection for each socket, loaded with
 * the server's current settings, then greets it, authenticates its user against an in-memory
 * account list, sweeps idle sessions and logs disconnects. Settings change through setters or
 * through handleConfigSetting, which reads or writes one named option per call and passes unknown
 * names to the base class. Every event goes to the optional FtpEventListener through a relay
 * method that does nothing when no listener was given. During authentication the listener can
 * overrule the password check and the directories by writing into one-element arrays.
 */
package ZenteVan;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class FtpServer extends ServerBase {

    /**
     * Line ending placed between the lines of a multi-line welcome reply; it is also copied to
     * each new connection.
     */
    private String lineSeparator = "\r\n";

    private String homeDirectory = "";

    /**
     * Sent as the 220 greeting. Embedded line breaks turn it into a multi-line reply in
     * sendWelcome.
     */
    private String welcomeMessage = "IPWorks FTP Server 2024";
    private String defaultHomeDir = "";
    private String defaultRemoteRootDir = "/";
    private boolean allowOverwrite = true;
    private boolean allowCompression = true;
    private boolean allowActiveMode = true;
    /**
     * Buffer sizes handed to each new connection through setInBufferSize and setOutBufferSize:
     * 1048576 bytes is 1 MiB and 262144 bytes is 256 KiB. Both are readable and writable through
     * handleConfigSetting.
     */
    private int diInBufferSize = 1048576;
    private int diOutBufferSize = 262144;
    private String dataPortRange = "";
    /**
     * Cached result of getResolvedPortRange. It stays -1 until first resolved and is fed back into
     * resolvePortRange on every call.
     */
    private int resolvedPortRange = -1;
    /**
     * Holds FtpAccount objects; findAccount scans them in insertion order.
     */
    private Vector accounts = new Vector();

    private String passiveModeAddress = "";

    private int filetimeAge = 30;

    /**
     * In seconds. Zero or below turns off this class's own idle sweep in
     * disconnectIdleConnections.
     */
    private int idleTimeout = 0;

    private boolean requireReuseSsl = true;

    /**
     * Null when the constructor's listener does not implement FtpEventListener, in which case
     * every relay method is a no-op.
     */
    private FtpEventListener listener = null;

    /**
     * The listener object goes to ServerBase unchanged and is kept here as well only if it
     * implements FtpEventListener. The default port is set to 21, the standard FTP control port.
     */
    public FtpServer(Object listener, Object cfg) {
        super(listener, cfg);

        if (listener instanceof FtpEventListener) {
            this.listener = (FtpEventListener) listener;
        }

        super.setDefaultPort(21);
        serverKind = 2;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getRemoteRootDir() {
        return defaultRemoteRootDir;
    }

    public boolean isAllowOverwrite() {
        return allowOverwrite;
    }

    public boolean isAllowCompression() {
        return allowCompression;
    }

    public boolean isAllowActiveMode() {
        return allowActiveMode;
    }

    public String getDataPortRange() {
        return dataPortRange;
    }

    /**
     * Recomputed on every call from the current range text, with the previous result passed to
     * resolvePortRange, so a changed range is picked up on the next call.
     */
    public int getResolvedPortRange() {
        resolvedPortRange = resolvePortRange(dataPortRange, resolvedPortRange);
        return resolvedPortRange;
    }

    public String getPassiveModeAddress() {
        return passiveModeAddress;
    }

    @Override
    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public void setAllowOverwrite(boolean allowOverwrite) {
        this.allowOverwrite = allowOverwrite;
    }

    public void setAllowCompression(boolean allowCompression) {
        this.allowCompression = allowCompression;
    }

    public void setAllowActiveMode(boolean allowActiveMode) {
        this.allowActiveMode = allowActiveMode;
    }

    public void setDataPortRange(String dataPortRange) {
        this.dataPortRange = dataPortRange;
    }

    public void setPassiveModeAddress(String passiveModeAddress) {
        this.passiveModeAddress = passiveModeAddress;
    }

    /**
     * Throws DriverException with code 202 when no connection has that id; otherwise the
     * connection itself is asked to disconnect.
     */
    public void disconnectConnection(String connectionId) {
        FtpConnection connection = findConnection(connectionId);

        if (connection == null) {
            throw new DriverException(202, "The FTP connection \"" + connectionId
                    + "\" does not exist.");
        }

        connection.disconnect();
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public int getFiletimeAge() {
        return filetimeAge;
    }

    public void setFiletimeAge(int filetimeAge) {
        this.filetimeAge = filetimeAge;
    }

    /**
     * Rejects only negative values, with code 202; zero is passed on to the base class.
     */
    @Override
    public void setDefaultTimeout(int defaultTimeout) {
        if (defaultTimeout < 0) {
            throw new DriverException(202, "DefaultTimeout must be a positive value.");
        }

        super.setDefaultTimeout(defaultTimeout);
    }

    @Override
    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    /**
     * Walks a clone of the connections table so that disconnecting cannot change the table being
     * iterated. It collects the ids first and closes them in a second pass. A connection is closed
     * only when its idle time strictly exceeds the limit: with idleTimeout 300 the limit is 300000
     * ms, so a connection last active 300001 ms ago is closed. The base-class sweep runs
     * afterwards in every case, even when this sweep is off.
     */
    @Override
    protected void disconnectIdleConnections() throws DriverException {
        if (idleTimeout > 0) {
            RowIteratorSource closedKeys = SysUtil.mapKeyIterator((Hashtable) connections.clone());
            long checkTime = System.currentTimeMillis();
            long idleTimeoutMillis = idleTimeout * 1000;
            Vector keysToClose = new Vector();

            while (closedKeys.hasNext()) {
                String connectionId = closedKeys.next().toString();
                // A null result, for an id no longer found, is skipped.
                FtpConnection connection = findConnection(connectionId);

                if (connection != null
                        && checkTime - connection.getLastActivityTime() > idleTimeoutMillis) {
                    keysToClose.add(connectionId);
                }
            }

            for (int i = 0; i < keysToClose.size(); i++) {
                String connectionId = (String) keysToClose.get(i);

                this.logInfo(connectionId, "The FTP connection '" + connectionId
                        + "' has been idle for '" + idleTimeout
                        + "' seconds and will be disconnected.");
                disconnectConnection(connectionId);
            }
        }

        super.disconnectIdleConnections();
    }

    /**
     * Returns whether the user may log on. A known user is checked by exact password match, and
     * the session works on a copy of the stored account, so per-session changes never touch the
     * stored entry. An unknown user gets a fresh account with the default home directory and
     * starts unauthenticated.
     */
    public boolean authenticateUser(FtpConnection connection, String userName, String password) {
        boolean[] authenticated = new boolean[] { false };
        FtpAccount account = null;

        FtpAccount existingAccount = findAccount(userName);

        if (existingAccount != null) {
            account = existingAccount.copy();
            authenticated[0] = existingAccount.getPassword().equals(password);
        } else {
            account = new FtpAccount(userName, password, defaultHomeDir, "", 65535);
        }

        // Empty per-account directories fall back to the server defaults before the listener sees
        // them.
        if (ArrayUtils.isEmpty(account.getHomeDir())) {
            account.setHomeDir(defaultHomeDir);
        }

        if (ArrayUtils.isEmpty(account.getRemoteRootDir())) {
            account.setRemoteRootDir(defaultRemoteRootDir);
        }

        account.setServer(this);

        // The account is attached before the event, so the connection already carries it while the
        // listener runs. A failed login detaches it again below.
        connection.setAccount(account);

        String[] homeDir = new String[] { account.getHomeDir() };
        String[] rootDir = new String[] { account.getRootDir() };

        // Passes the connection id, remote host and port, user name and password, then three
        // one-element holders: home directory, root directory and the authentication flag. The
        // listener may write any of them; for example, setting authenticated[0] to true admits an
        // unknown user.
        relayCommandEvent(connection.getConnectionId(), connection.getRemoteHost(),
                connection.getRemotePort(), userName, password, homeDir, rootDir, authenticated);

        // Directory values from the listener are applied only on success and only when non-empty;
        // otherwise the account keeps its own values.
        if (authenticated[0]) {
            if (!ArrayUtils.isEmpty(homeDir[0])) {
                account.setHomeDir(homeDir[0]);
            }

            if (!ArrayUtils.isEmpty(rootDir[0])) {
                account.setRootDir(rootDir[0]);
            }

            this.logInfo(connection.getConnectionId(),
                    "Set the root directory to \"" + account.getHomeDir() + "\".");
            this.logInfo(connection.getConnectionId(), "User " + account.getUserName()
                    + " logged on from IP address " + connection.getIpAddress() + ".");
        } else {
            connection.setAccount((FtpAccount) null);
        }

        return authenticated[0];
    }

    /**
     * Copies server-wide settings into the new connection when it is created. Later changes to the
     * buffer sizes, line separator or SSL-reuse flag therefore reach only connections accepted
     * afterwards.
     */
    @Override
    protected ProtocolHandler2 createConnection(Socket socket, String connectionId) {
        FtpConnection connection = new FtpConnection(this, socket, this.context, connectionId);

        connection.setSslSettings(getSslSettings());
        connection.lineSeparator = this.lineSeparator;
        connection.setRemoteHost(SysUtil.getRemoteHost(socket));
        connection.setRemotePort(SysUtil.getRemotePort(socket));
        connection.setSslCertificate(this.getSslCertificate());
        connection.setInBufferSize(this.diInBufferSize);
        connection.setOutBufferSize(this.diOutBufferSize);
        connection.setTimeout(this.getDefaultConnectionTimeout());
        connection.setSecurityOptions(this.getSecurityOptions());
        connection.setConnectionId(connectionId);
        connection.setSocketOptions(this.socketOptions);
        connection.setRequireReuseSslSession(this.requireReuseSsl);

        return connection;
    }

    @Override
    protected void forwardCommandEvent(String connectionId, int connId, boolean[] discard) {
        this.relayFlagEvent(connectionId, connId, discard);
    }

    /**
     * Always notifies the listener first. The greeting itself is skipped when initialChar is
     * non-zero or the connection defers its welcome.
     */
    @Override
    protected void sendWelcome(String connectionId, int initialChar, String token) {
        FtpConnection connection = findConnection(connectionId);

        this.relayMessage(connection.getConnectionId());

        if (initialChar != 0) {
            return;
        }

        if (connection.isWelcomeDeferred()) {
            return;
        }

        // CRLF and lone CR are both turned into LF before splitting, so mixed line endings yield
        // the same lines. For "Hi\r\nThere" the text becomes "220-Hi" + lineSeparator + "220
        // There", passed with -1 as the code because the prefixes are already written into the
        // text.
        if (welcomeMessage.contains("\r") || welcomeMessage.contains("\n")) {
            String welcome = welcomeMessage.replace("\r\n", "\n");
            welcome = welcome.replace('\r', '\n');
            String[] lines = ArrayUtils.split(welcome, "\n", false, true);
            String message = "";

            // Multi-line replies prefix every line but the last with "220-".
            for (int i = 0; i < lines.length - 1; i++) {
                message += "220-" + lines[i] + lineSeparator;
            }

            connection.sendReply(-1, message + "220 " + lines[lines.length - 1]);
        } else {
            connection.sendReply(220, welcomeMessage);
        }
    }

    /**
     * Logs a logged-off line when the connection still holds an account, and a plain disconnect
     * line otherwise, then relays the connection id through relayClose.
     */
    @Override
    protected void handleDisconnect(String connectionId, int statusCode, String description) {
        FtpConnection connection = findConnection(connectionId);
        String message = "TCP client disconnected. IP address ";

        if (connection.getAccount() != null) {
            message = "User " + connection.getAccount().getUserName() + " logged off. IP address ";
        }

        this.logInfo(connection.getConnectionId(), message + connection.getIpAddress() + ".");

        this.relayClose(connection.getConnectionId());
    }

    /**
     * When the attribute is bare, an option is read and its current value comes back as text.
     * Otherwise the option is written and the method returns an empty string. Names not listed
     * here go to the base class.
     */
    @Override
    protected String handleConfigSetting(Attribute attribute) throws DriverException {

        if (attribute.nameIs("DefaultDIInBufferSize")) {
            if (attribute.isBare()) {
                return diInBufferSize + "";
            }

            diInBufferSize = attribute.getInt();
        } else if (attribute.nameIs("DefaultDIOutBufferSize")) {
            if (attribute.isBare()) {
                return diOutBufferSize + "";
            }

            diOutBufferSize = attribute.getInt();
        } else if (attribute.nameIs("DefaultRemoteRootDir")) {
            if (attribute.isBare()) {
                return getRemoteRootDir();
            }

            defaultRemoteRootDir = attribute.getValue();
        } else if (attribute.nameIs("RemoteRootDir")) {
            // Per-connection option whose attribute index is the connection id. It yields an empty
            // string and changes nothing when that connection is gone or has no account.
            String id = attribute.getIndexText();
            FtpConnection connection = findConnection(id);

            if (connection == null || connection.getAccount() == null) {
                return "";
            }

            if (attribute.isBare()) {
                return connection.getAccount().getRemoteRootDir();
            }

            connection.getAccount().setRemoteRootDir(attribute.getValue());
        } else if (attribute.nameIs("AllowActiveMode")) {
            if (attribute.isBare()) {
                return isAllowActiveMode() ? "True" : "False";
            }

            setAllowActiveMode(attribute.getBoolean());
        } else if (attribute.nameIs("AllowOverwrite")) {
            if (attribute.isBare()) {
                return isAllowOverwrite() ? "True" : "False";
            }

            setAllowOverwrite(attribute.getBoolean());
        } else if (attribute.nameIs("AllowCompression")) {
            if (attribute.isBare()) {
                return isAllowCompression() ? "True" : "False";
            }

            setAllowCompression(attribute.getBoolean());
        } else if (attribute.nameIs("WelcomeMessage")) {
            if (attribute.isBare()) {
                return getWelcomeMessage();
            }

            setWelcomeMessage(attribute.getValue());
        } else if (attribute.nameIs("ConnectionBacklog")) {
            if (attribute.isBare()) {
                return getBacklog() + "";
            }

            setBacklog(attribute.getInt());
        } else if (attribute.nameIs("DefaultConnectionTimeout")) {
            if (attribute.isBare()) {
                return getDefaultConnectionTimeout() + "";
            }

            setDefaultConnectionTimeout(attribute.getInt());
        } else if (attribute.nameIs("IncludeFiletimeAge")) {
            if (attribute.isBare()) {
                return getFiletimeAge() + "";
            }

            setFiletimeAge(attribute.getInt());
        } else if (attribute.nameIs("DIPortRange") || attribute.nameIs("PassiveModePortRange")) {
            if (attribute.isBare()) {
                return getDataPortRange();
            }

            setDataPortRange(attribute.getValue());
        } else if (attribute.nameIs("PassiveModeAddress")) {
            if (attribute.isBare()) {
                return getPassiveModeAddress();
            }

            setPassiveModeAddress(attribute.getValue());
        } else if (attribute.nameIs("RequireReusePISSLSessionInDI")) {
            if (attribute.isBare()) {
                return requireReuseSsl + "";
            }

            requireReuseSsl = attribute.getBoolean();
        } else {
            return super.handleConfigSetting(attribute);
        }

        return "";
    }

    public void clearBanner(String[] lines) {
    }

    private FtpConnection findConnection(String connectionId) {
        return (FtpConnection) getConnection(connectionId);
    }

    /**
     * Linear scan comparing names case-sensitively. The first match wins, null means no such
     * account, and the stored object itself is returned.
     */
    public FtpAccount findAccount(String userName) {
        for (int i = 0; i < accounts.size(); i++) {
            FtpAccount currentAccount = (FtpAccount) accounts.get(i);

            if (currentAccount.getUserName().equals(userName)) {
                return currentAccount;
            }
        }

        return null;
    }

    /**
     * Emits only when the log level is at least 1, and then always at level 1 with type Info.
     */
    private void logInfo(String connectionId, String message) {
        if (this.getLogLevel() >= 1) {
            this.relayLogEvent(connectionId, 1, message, "Info");
        }
    }

    /**
     * Each relay method below forwards its arguments unchanged to one listener callback and does
     * nothing without a listener. Array arguments are shared, so values the listener writes into
     * them reach the caller.
     */
    @Override
    protected void relayDebug(String connectionId, int direction, String message) {

        if (this.listener != null) {
            this.listener.onCodeText(connectionId, direction, message);
        }
    }

    public void relayLogEvent(String connectionId, int logLevel, String message, String logType) {

        if (this.listener != null) {
            this.listener.onCodeTextPair(connectionId, logLevel, message, logType);
        }
    }

    public void relayTrace(String connectionId, int level, String message) {

        if (this.listener != null) {
            this.listener.onCodeNotice(connectionId, level, message);
        }
    }

    public void relayAccountEvent(String userName, String password, String clientAddress,
            String[] cancel) {

        if (this.listener != null) {
            this.listener.onTextsWithReply(userName, password, clientAddress, cancel);
        }
    }

    public void relayTransferEvent(String transferId, String transferDetails, String userId,
            boolean error, int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTripleTextStatus(transferId, transferDetails, userId, error, errorCode,
                    message);
        }
    }

    public void relayListing(String transferId, String listingInfo, boolean error, int[] errorCode,
            String[] message) {

        if (this.listener != null) {
            this.listener.onTextPairStatus(transferId, listingInfo, error, errorCode, message);
        }
    }

    public void relayEntryEvent(String transferId, String entryInfo, String tag,
            boolean isCommand, String[] commandValue, String[] responseValue, int[] errorCode,
            String[] message) {

        if (this.listener != null) {
            this.listener.onTripleTextListStatus(transferId, entryInfo, tag, isCommand, commandValue,
                    responseValue, errorCode, message);
        }
    }

    public void relayFileStatus(String connectionId, String transferId, boolean error,
            int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTextPairCheck(connectionId, transferId, error, errorCode, message);
        }
    }

    public void relayAlert(String transferId, String notificationTypes, boolean error,
            int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTextPairResult(transferId, notificationTypes, error, errorCode, message);
        }
    }

    public void relayLongEvent(String connectionId, String description, long amount,
            boolean isMultiSession, String[] recursive, int[] cancel, String[] message) {

        if (this.listener != null) {
            this.listener.onSizedListStatus(connectionId, description, amount, isMultiSession,
                    recursive, cancel, message);
        }
    }

    public void relayFileListing(String direction, String prefix, boolean error,
            String[] eventType, int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTextPairListCheck(direction, prefix, error, eventType, errorCode, message);
        }
    }

    public void relayStatus(String connectionId, String statusCode, boolean isComplete,
            String[] eventType, int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTextPairListStatus(connectionId, statusCode, isComplete, eventType, errorCode,
                    message);
        }
    }

    public void relayNamedEvent(String connectionId, String event, String name, boolean isRequest,
            int[] statusCode, String[] message) {

        if (this.listener != null) {
            this.listener.onTripleTextCheck(connectionId, event, name, isRequest, statusCode, message);
        }
    }

    public void relaySecureEvent(String connectionId, String buffer, long count, boolean expired,
            boolean effectiveEncrypted, boolean requestedEncrypted, String[] encodingType,
            int[] errorCode, String[] message) {

        if (this.listener != null) {
            this.listener.onSizedFlagsListStatus(connectionId, buffer, count, expired, effectiveEncrypted,
                    requestedEncrypted, encodingType, errorCode, message);
        }
    }

    /**
     * authenticateUser fills these slots, in order, with the connection id, remote host, remote
     * port, user name, password, home-directory holder, root-directory holder and authentication
     * flag.
     */
    public void relayCommandEvent(String userName, String password, int userId,
            String clientAddress, String realm, String[] tag, String[] details,
            boolean[] authenticated) {

        if (this.listener != null) {
            this.listener.onCodeTextLists(userName, password, userId, clientAddress, realm, tag,
                    details, authenticated);
        }
    }

    public void relayMessage(String connectionId) {

        if (this.listener != null) {
            this.listener.onMessage(connectionId);
        }
    }

    /**
     * Used by handleDisconnect; the id is delivered through the listener's onNotice.
     */
    public void relayClose(String connectionId) {
        if (this.listener != null) {
            this.listener.onNotice(connectionId);
        }
    }

    /**
     * Reached from forwardCommandEvent. abortHandshake is a shared holder that the listener may
     * set.
     */
    public void relayFlagEvent(String connectionId, int communicationState, boolean[] abortHandshake) {

        if (this.listener != null) {
            this.listener.onCodeWithFlags(connectionId, communicationState, abortHandshake);
        }
    }

    public void relayCodeEvent(String transferId, String transferDetails, int errorCode) {

        if (this.listener != null) {
            this.listener.onTextPairCode(transferId, transferDetails, errorCode);
        }
    }

    public void relayBinaryEvent(String direction, String serverHostname, int sockFD, long position,
            byte[] contents) {

        if (this.listener != null) {
            this.listener.onDataChunk(direction, serverHostname, sockFD, position, contents);
        }
    }

    public void relayTypedEvent(String id, String tag, int tagLength, int eventType, String value) {

        if (this.listener != null) {
            this.listener.onRangeText(id, tag, tagLength, eventType, value);
        }
    }
}
