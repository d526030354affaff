package ZenteVan;

import java.sql.PreparedStatement;

/**
 * A statement a remoting client prepared (COM_STMT_PREPARE): the driver's PreparedStatement, the
 * MySQL type of each parameter as the client last bound it, and the long data the client sent
 * for a parameter (COM_STMT_SEND_LONG_DATA) before executing.
 */
public class PreparedStatementInfo
{
    public final int id;
    public final String sql;
    public final PreparedStatement statement;
    /** The MySQL type code (low byte) and unsigned flag (0x8000) of each parameter. */
    public final int[] params;
    /** Long data per parameter (byte[]), or null where none was sent. */
    public final Object[] values;
    public final int columns;

    public PreparedStatementInfo(int id, String sql, PreparedStatement statement, int paramCount, int columns)
    {
        this.id = id;
        this.sql = sql;
        this.statement = statement;
        this.params = new int[paramCount];
        this.values = new Object[paramCount];
        this.columns = columns;
    }
}
