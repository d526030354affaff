/*
 * Builds a ChannelClient with fixed defaults and relays every ChannelEvents callback from it to an
 * optional listener. The client gets this object as its event sink and also as its provider unless
 * another provider is supplied. sendLine and sendMessage send HeaderField objects, and resolve
 * passes a host name to the client's query. In all three, an As3Exception is rethrown as the
 * unchecked RuntimeWrapper.
 */
package ZenteVan;

public class SshChannel implements ChannelEvents
{
    private ChannelClient client = null;
    private ChannelEvents listener = null;

    public SshChannel()
    {
        // With no listener, events are still received but dropped.
        this(null);
    }

    public SshChannel(ChannelEvents listener)
    {
        this(listener, null);
    }

    public SshChannel(ChannelEvents listener, Object provider)
    {
        // The listener is stored before the client is built, so any callbacks made during setup
        // already reach it.
        this.listener = listener;

        try
        {
            // The initializing flag stays set while the defaults are applied: auto connect off,
            // empty strings, the current directory as local path, port 0, timeout 60 and auth mode
            // 3.
            client = new ChannelClient(this, provider == null ? this : provider);
            client.initializing = true;
            client.setAutoConnect(false);
            client.setUser("");
            client.setPassword("");
            client.setHost("");
            client.setLocalPath("./");
            client.setPort(0);
            client.setOverwrite(false);
            client.setKeyFile("");
            client.setKeyPassword("");
            client.setRemotePath("");
            client.setRemoteFile("");
            client.setTimeout(60);
            client.setAuthMode(3);
            client.setProxyHost("");
        }
        catch (As3Exception exp)
        {
        }
        // The flag is cleared whether or not a setter threw, because the catch swallows the
        // exception.
        client.initializing = false;
    }

    public void sendLine(String line)
    {
        try
        {
            client.send(new HeaderField(line));
        }
        catch (As3Exception exp)
        {
            throw new RuntimeWrapper(exp);
        }
    }

    public void sendMessage(int msgId, String name, String value, String data)
    {
        try
        {
            // The message id and its three strings are packed into one HeaderField before sending.
            client.send(new HeaderField(msgId, name, value, data));
        }
        catch (As3Exception exp)
        {
            throw new RuntimeWrapper(exp);
        }
    }

    public String resolve(String hostName)
    {
        try
        {
            return client.query(hostName);
        }
        catch (As3Exception exp)
        {
            throw new RuntimeWrapper(exp);
        }
    }

    @Override
    public void onHostVerification(String ip, String defIp, String fingerPrint, String keyAlg, boolean[] verifyResults,
                  String[] providers, boolean[] bLen, int[] guid, String[] tags)
    {
        // Every callback has this shape: it forwards all arguments unchanged when a listener
        // exists and ignores the event otherwise.
        if (listener != null)
            listener.onHostVerification(ip, defIp, fingerPrint, keyAlg, verifyResults, providers, bLen, guid, tags);
    }

    @Override
    public void onPacket(String packId, int role)
    {
        if (listener != null)
            listener.onPacket(packId, role);
    }

    @Override
    public void onDeviceInfo(String pin, String devName, String uri, String devCapa, String serial,
                  int vendor, String verType, String[] grades, String serNum, int pid)
    {
        if (listener != null)
            listener.onDeviceInfo(pin, devName, uri, devCapa, serial, vendor, verType, grades, serNum, pid);
    }

    @Override
    public void onEntry(int index, String name, String path, String owner, String group, String permissions,
                  int type, String linkTarget, long size, String modified, boolean[] flags)
    {
        if (listener != null)
            listener.onEntry(index, name, path, owner, group, permissions, type, linkTarget, size, modified, flags);
    }

    @Override
    public void onMessage(int id, String challenge)
    {
        if (listener != null)
            listener.onMessage(id, challenge);
    }

    @Override
    public void onLog(int status, String operation, String userName)
    {
        if (listener != null)
            listener.onLog(status, operation, userName);
    }

    @Override
    public void onData(int size, byte[] keys, int range, String tag)
    {
        if (listener != null)
            listener.onData(size, keys, range, tag);
    }

    @Override
    public void onServerKey(byte[] data, String str, String str2, String pin, boolean[] bLen)
    {
        // Arrays such as bLen are the same objects the client passed in, so any changes the
        // listener makes to them are visible to the client.
        if (listener != null)
            listener.onServerKey(data, str, str2, pin, bLen);
    }

    @Override
    public void onStatus(String pin)
    {
        if (listener != null)
            listener.onStatus(pin);
    }

    @Override
    public void onChoice(int alg, String[] algKeys, String rsaPublic, String fingerPrint, String randomart,
                  String rsaPrivate)
    {
        if (listener != null)
            listener.onChoice(alg, algKeys, rsaPublic, fingerPrint, randomart, rsaPrivate);
    }

    @Override
    public void onTransfer(int ctr, String pack1, String pack2, String hostKey, String rnd, String tag, long length,
                  byte[] guData)
    {
        if (listener != null)
            listener.onTransfer(ctr, pack1, pack2, hostKey, rnd, tag, length, guData);
    }
}
