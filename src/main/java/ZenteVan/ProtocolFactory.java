package ZenteVan;

/**
 * Creates the protocol implementation for a protocol name.
 */
class ProtocolFactory extends BaseProtocolFactory
{
    /**
     * The name of the MYSQL protocol.
     */
    public static String mysqlProtocol = "MYSQL";

    /**
     * The name of the TDS protocol.
     */
	 public static String tdsProtocol = "TDS";

    /**
     * Translates the given protocol name into an actual protocol implementation.
     *
     * @param source   The name of the client.
     * @param protocol An identifier for the protocol.
     * @param pl       The listener passed to the protocol implementation.
     * @return A protocol implementation.
     */
    @Override
    public ClientSession2 createProtocol(String source, String protocol, ColumnWriter pl) throws SqlException
    {
		ClientSession2 result;

        // Matching ignores case, so "mysql" also selects MySQL. Every other name throws, whether
        // it is TDS or something unknown.
        if (protocol.equalsIgnoreCase(mysqlProtocol))
		{
			result = new MysqlClientSession();
			((MysqlClientSession)result).setListener(pl);
			((MysqlClientSession)result).initialize();
			result.setHandler(source, new HandshakeHandler());
		}
        else
        {
            // The second message argument is the requested name followed by " Remoting JDBC".
            throw ErrorMessages2.formatWithType("", ErrorMessages2.format("The {0} protocol is not supported in this version of {1}.", new Object[] {protocol, protocol + " Remoting JDBC"}), new Object[0]);
        }

		return result;
    }
}
