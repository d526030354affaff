package ZenteVan;

/** A statement a remoting client asks to run: its SQL text and its parameters (or null). */
class QueryRequest
{
    private final String sql;
    private final QuerySettings parameters;

    QueryRequest(String sql, QuerySettings parameters)
    {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql()
    {
        return sql;
    }

    public QuerySettings getParameters()
    {
        return parameters;
    }
}
