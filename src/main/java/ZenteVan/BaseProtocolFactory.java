package ZenteVan;

/**
 * Creates the server-side protocol implementation (a ClientSession2) for a protocol name;
 * ProtocolFactory answers the MySQL wire protocol.
 */
abstract class BaseProtocolFactory
{
    public abstract ClientSession2 createProtocol(String source, String protocol, ColumnWriter pl) throws SqlException;
}
