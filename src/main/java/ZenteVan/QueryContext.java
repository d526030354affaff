package ZenteVan;

import java.sql.Connection;

/**
 * Where the queries of a remoting client run: the driver's connection, and the parameters of
 * the request being run.
 */
public class QueryContext
{
    private final Connection connection;
    private QuerySettings parameters;

    public QueryContext(Connection connection)
    {
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public QuerySettings getParameters()
    {
        return parameters;
    }

    public void setParameters(QuerySettings parameters)
    {
        this.parameters = parameters;
    }
}
