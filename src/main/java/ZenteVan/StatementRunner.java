package ZenteVan;

import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Runs a query request on the driver's connection of its query context, the context's
 * parameters bound in order; the answer is the result set's packets, or an OK with the update count.
 */
class StatementRunner
{
    private final QueryContext context;
    private final Logger3 logger;

    StatementRunner(QueryContext context, Logger3 logger)
    {
        this.context = context;
        this.logger = logger;
    }

    public CommandResult run(QueryRequest request) throws Exception
    {
        logger.log(2, "StatementRunner", request.getSql());
        QuerySettings parameters = context.getParameters();
        final Statement statement;
        boolean hasResultSet;
        if (parameters == null || parameters.size() == 0)
        {
            statement = context.getConnection().createStatement();
            hasResultSet = execute(statement, request.getSql());
        }
        else
        {
            PreparedStatement ps = context.getConnection().prepareStatement(request.getSql());
            statement = ps;
            try
            {
                for (int i = 0; i < parameters.size(); i++)
                {
                    Parameter parameter = parameters.get(i);
                    if (parameter.getValue() == null)
                    {
                        ps.setNull(i + 1, parameter.getSqlType());
                    }
                    else
                    {
                        ps.setObject(i + 1, parameter.getValue(), parameter.getSqlType());
                    }
                }
                hasResultSet = ps.execute();
            }
            catch (Exception e)
            {
                ps.close();
                throw e;
            }
        }
        if (hasResultSet)
        {
            return channel -> {
                try
                {
                    ServerSession.writeResultSet(channel, statement.getResultSet(), false);
                }
                catch (java.sql.SQLException e)
                {
                    new ErrorResult(context, ErrorInfo.ERR_GENERAL.withMessage(StringUtil.describe(e))).write(channel);
                }
                finally
                {
                    try
                    {
                        statement.close();
                    }
                    catch (java.sql.SQLException ignored)
                    {
                    }
                }
            };
        }
        try
        {
            return new OkResult(Math.max(0, statement.getUpdateCount()), 0);
        }
        finally
        {
            statement.close();
        }
    }

    private static boolean execute(Statement statement, String sql) throws Exception
    {
        try
        {
            return statement.execute(sql);
        }
        catch (Exception e)
        {
            statement.close();
            throw e;
        }
    }
}
