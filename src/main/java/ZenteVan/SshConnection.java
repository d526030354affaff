/*
 * Builds an SshClient with fixed defaults and relays each ClientListener callback to an optional
 * listener. The client gets this object as its event sink and also as its owner when no owner is
 * given. runCommand passes a command to the client's query, returns the result, and turns an
 * As3Exception into the unchecked RuntimeWrapper.
 */
package ZenteVan;

public class SshConnection implements ClientListener
{
    private SshClient client = null;
    private ClientListener listener = null;

    public SshConnection()
    {
        this(null);
    }

    public SshConnection(ClientListener listener)
    {
        this(listener, null);
    }

    public SshConnection(ClientListener listener, Object owner)
    {
        this.listener = listener;

        try
        {
            client = new SshClient(this, owner == null ? this : owner);
            // The defaults are set while initializing is on: auto connect off, proxy type 0, auth
            // mode 2, compression none or zlib, CTR and AEAD ciphers, empty host, user and
            // password, port 22 and timeout 0.
            client.initializing = true;
            client.setAutoConnect(false);

            client.setProxyType(0);
            client.setAuthMode(2);
            ((SshClientBase) client).setCompressionAlgorithms("none,zlib");
            ((SshClientBase) client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr," +
                "aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
            ((SshClientBase) client).setRemoteHost("");
            client.setUserName("");
            ((SshClientBase) client).setRemotePort(22);
            client.setUserPassword("");
            client.setTimeout(0);
        }
        catch (As3Exception exp)
        {
        }
        // The flag is cleared even when a setter threw, since the exception is swallowed.
        client.initializing = false;
    }

    public String runCommand(String command)
    {
        try
        {
            return client.query(command);
        }
        catch (As3Exception exp)
        {
            throw new RuntimeWrapper(exp);
        }
    }

    @Override
    public void onConnect(int packId, String data)
    {
        // Each callback forwards its arguments unchanged when a listener is set and drops the
        // event otherwise. Arrays and byte buffers are passed by reference.
        if (listener != null)
            listener.onConnect(packId, data);
    }

    @Override
    public void onDisconnect(int serverType, String soft)
    {
        if (listener != null)
            listener.onDisconnect(serverType, soft);
    }

    @Override
    public void onError(int serverType, String soft)
    {
        if (listener != null)
            listener.onError(serverType, soft);
    }

    @Override
    public void onLog(int dataAvailable, String totalAvailable, String currentIn)
    {
        if (listener != null)
            listener.onLog(dataAvailable, totalAvailable, currentIn);
    }

    @Override
    public void onLines(String[] data)
    {
        if (listener != null)
            listener.onLines(data);
    }

    @Override
    public void onPrompt(String alg, String challenge, String err, String[] options, boolean echo)
    {
        if (listener != null)
            listener.onPrompt(alg, challenge, err, options, echo);
    }

    @Override
    public void onServerKey(byte[] data, String fingerprint, String algorithm, String subject, String issuer,
                  String status, boolean[] bLen)
    {
        // bLen reaches the listener as the same array, so any values the listener writes into it
        // are seen by the client.
        if (listener != null)
            listener.onServerKey(data, fingerprint, algorithm, subject, issuer, status, bLen);
    }

    @Override
    public void onStatus(String data)
    {
        if (listener != null)
            listener.onStatus(data);
    }

    @Override
    public void onOutput(byte[] data)
    {
        if (listener != null)
            listener.onOutput(data);
    }

    @Override
    public void onErrorOutput(byte[] data)
    {
        if (listener != null)
            listener.onErrorOutput(data);
    }
}
