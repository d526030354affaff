package ZenteVan;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** The statements a remoting client has prepared, by statement id. */
public class StatementRegistry
{
    private final Map<Long, PreparedStatementInfo> statements = new HashMap<Long, PreparedStatementInfo>();
    private int lastId;

    public synchronized int nextId()
    {
        return ++lastId;
    }

    public synchronized void add(PreparedStatementInfo statement)
    {
        statements.put((long) statement.id, statement);
    }

    public synchronized PreparedStatementInfo find(long id)
    {
        return statements.get(id);
    }

    /** Removes and closes a statement (COM_STMT_CLOSE). */
    public synchronized void remove(long id) throws SQLException
    {
        PreparedStatementInfo statement = statements.remove(id);
        if (statement != null)
        {
            statement.statement.close();
        }
    }

    /** Closes every statement (the client went away). */
    public synchronized void clear()
    {
        for (PreparedStatementInfo statement : statements.values())
        {
            try
            {
                statement.statement.close();
            }
            catch (SQLException ignored)
            {
            }
        }
        statements.clear();
    }
}
