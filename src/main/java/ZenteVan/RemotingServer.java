package ZenteVan;

import cdata.jdbc.googlebigquery.GoogleBigQueryDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Callable;

/**
 * The start of MySQL remoting: serves the driver over the MySQL wire protocol on 127.0.0.1 at a
 * port. Each client gets its own connection, made by the driver from its connection string, so
 * without a licence the client's login is refused with the driver's NOT LICENSED message.
 *
 *   java ZenteVan.RemotingServer PORT "ConnectionString" [USER PASSWORD]
 */
public final class RemotingServer
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: RemotingServer PORT \"ConnectionString\" [USER PASSWORD]");
            System.exit(2);
        }
        final String connectionString = args[1];
        ClientSession2 server = new ProtocolFactory().createProtocol("RemotingServer", ProtocolFactory.mysqlProtocol, null);
        server.setValue(MysqlClientSession.PORT, Integer.parseInt(args[0]));
        if (args.length > 3)
        {
            server.setValue(MysqlClientSession.USER, args[2]);
            server.setValue(MysqlClientSession.PASSWORD, args[3]);
        }
        server.setValue(MysqlClientSession.CONNECTION_FACTORY, new Callable<Connection>()
        {
            public Connection call() throws Exception
            {
                return DriverManager.getConnection(GoogleBigQueryDriver.URL_PREFIX + connectionString);
            }
        });
        server.open();
    }
}
