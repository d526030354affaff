package ZenteVan;

import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * The start of MySQL remoting: serves the driver over the MySQL wire protocol on 127.0.0.1 at a
 * port. Each client gets its own connection, made from the driver's connection string.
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
                ConnectionSettings2 settings = new ConnectionSettings2(DriverInfo.parseConnectionString(connectionString));
                if (!settings.isConnected())
                {
                    settings.open();
                }
                return new GoogleBigQueryConnection(settings);
            }
        });
        server.open();
    }
}
