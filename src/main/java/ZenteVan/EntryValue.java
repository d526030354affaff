package ZenteVan;

/**
 * A data source that the remoting server publishes under a name
 * (EntryRegistry2): it connects and disconnects on the server's behalf.
 * ConnectionMetadataAdapter adapts the driver's connection to it.
 */
abstract class EntryValue
{
    /// Capabilities reported to the client for the TCP and data layers.
    protected final String tcpCaps;
    protected final String dataCaps;

    protected EntryValue(String tcpCaps, String dataCaps)
    {
        this.tcpCaps = tcpCaps;
        this.dataCaps = dataCaps;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;
}
