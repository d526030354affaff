package ZenteVan;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One client of the remoting (MySQL wire protocol) server. After the handshake it opens the
 * driver's connection (java.sql) and answers the client's commands on it: COM_QUERY (text result
 * sets; SHOW DATABASES, SHOW TABLES, USE, SET and the client's @@variable queries answered from
 * the connection's metadata), COM_INIT_DB, COM_FIELD_LIST, COM_PING, COM_QUIT and the prepared
 * statement commands (binary result sets).
 */
public class ServerSession implements Runnable, ExecutionController
{
    public static final String SERVER_VERSION = "5.7.99-remoting";
    /** SERVER_VERSION as major * 10000 + minor * 100 + patch. */
    public static final int VERSION = 50799;

    static final int COM_QUIT = 1, COM_INIT_DB = 2, COM_QUERY = 3, COM_FIELD_LIST = 4,
            COM_STMT_PREPARE = 22, COM_STMT_EXECUTE = 23, COM_STMT_SEND_LONG_DATA = 24, COM_STMT_CLOSE = 25,
            COM_STMT_RESET = 26, COM_RESET_CONNECTION = 31;

    static final int TYPE_DECIMAL = 0, TYPE_TINY = 1, TYPE_SHORT = 2, TYPE_LONG = 3, TYPE_FLOAT = 4,
            TYPE_DOUBLE = 5, TYPE_NULL = 6, TYPE_TIMESTAMP = 7, TYPE_LONGLONG = 8, TYPE_INT24 = 9,
            TYPE_DATE = 10, TYPE_TIME = 11, TYPE_DATETIME = 12, TYPE_YEAR = 13, TYPE_NEWDECIMAL = 246,
            TYPE_BLOB = 252, TYPE_VAR_STRING = 253;

    static final int FLAG_NOT_NULL = 1, FLAG_BINARY = 128, FLAG_NUM = 32768;
    static final int CHARSET_BINARY = 63;

    private static final Pattern SHOW_TABLES = Pattern.compile(
            "SHOW\\s+(FULL\\s+)?TABLES(?:\\s+(?:FROM|IN)\\s+(`[^`]+`|\\S+))?(?:\\s+LIKE\\s+'([^']*)')?", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHOW_DATABASES = Pattern.compile(
            "SHOW\\s+(?:DATABASES|SCHEMAS)(?:\\s+LIKE\\s+'([^']*)')?", Pattern.CASE_INSENSITIVE);
    private static final Pattern USE = Pattern.compile("USE\\s+(`[^`]+`|\\S+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SET_VARIABLE = Pattern.compile(
            "@(\\w+)\\s*:?=\\s*('(?:[^'\\\\]|\\\\.|'')*'|-?\\d+(?:\\.\\d+)?|NULL)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PREPARE = Pattern.compile(
            "PREPARE\\s+(\\w+)\\s+FROM\\s+(?:'((?:[^'\\\\]|\\\\.|'')*)'|@(\\w+))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EXECUTE = Pattern.compile(
            "EXECUTE\\s+(\\w+)(?:\\s+USING\\s+(@\\w+(?:\\s*,\\s*@\\w+)*))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DEALLOCATE = Pattern.compile("(?:DEALLOCATE|DROP)\\s+PREPARE\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SELECT_NO_FROM = Pattern.compile(
            "SELECT\\s+(.+?)(?:\\s+LIMIT\\s+\\d+)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ITEM = Pattern.compile(
            "(.+?)(?:\\s+(?:AS\\s+)?(`[^`]+`|'[^']*'|\"[^\"]*\"|\\w+))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Map<String, String> VARIABLES = new HashMap<String, String>();
    static
    {
        VARIABLES.put("version", SERVER_VERSION);
        VARIABLES.put("version_comment", "BigQuery JDBC remoting");
        VARIABLES.put("autocommit", "1");
        VARIABLES.put("max_allowed_packet", "16777216");
        VARIABLES.put("auto_increment_increment", "1");
        VARIABLES.put("character_set_client", "utf8");
        VARIABLES.put("character_set_connection", "utf8");
        VARIABLES.put("character_set_results", "utf8");
        VARIABLES.put("character_set_server", "utf8");
        VARIABLES.put("collation_connection", "utf8_general_ci");
        VARIABLES.put("collation_server", "utf8_general_ci");
        VARIABLES.put("lower_case_table_names", "0");
        VARIABLES.put("sql_mode", "");
        VARIABLES.put("tx_isolation", "READ-COMMITTED");
        VARIABLES.put("transaction_isolation", "READ-COMMITTED");
        VARIABLES.put("wait_timeout", "28800");
        VARIABLES.put("interactive_timeout", "28800");
        VARIABLES.put("time_zone", "SYSTEM");
        VARIABLES.put("system_time_zone", "UTC");
    }

    private final int connectionId;
    private final Socket socket;
    private final PacketChannel channel;
    private final HandshakeHandler handshake;
    private final Callable<Connection> connector;
    private final String expectedUser;
    private final String expectedPassword;
    private final Logger3 logger;
    private final StatementRegistry statements = new StatementRegistry();
    /** User variables (SET @name = literal) and statements prepared by name (PREPARE name FROM ...). */
    private final Map<String, String> userVariables = new HashMap<String, String>();
    private final Map<String, PreparedStatementInfo> named = new HashMap<String, PreparedStatementInfo>();

    private Connection connection;
    private String user;
    private int capabilities;
    private String database;

    public ServerSession(int connectionId, Socket socket, HandshakeHandler handshake, Callable<Connection> connector,
            String expectedUser, String expectedPassword, Logger3 logger) throws IOException
    {
        this.connectionId = connectionId;
        this.socket = socket;
        this.channel = new PacketChannel(socket.getInputStream(), socket.getOutputStream());
        this.handshake = handshake;
        this.connector = connector;
        this.expectedUser = expectedUser;
        this.expectedPassword = expectedPassword;
        this.logger = logger;
    }

    public String getId()
    {
        return "session" + connectionId;
    }

    public int getConnectionId()
    {
        return connectionId;
    }

    public int getVersion()
    {
        return VERSION;
    }

    public ServerSession getSession()
    {
        return this;
    }

    public int getOptions()
    {
        return OkResult.STATUS_AUTOCOMMIT;
    }

    public PacketChannel getChannel()
    {
        return channel;
    }

    public Logger3 getLogger()
    {
        return logger;
    }

    public String getExpectedUser()
    {
        return expectedUser;
    }

    public String getExpectedPassword()
    {
        return expectedPassword;
    }

    public int getCapabilities()
    {
        return capabilities;
    }

    /** Called by the handshake once the client is known. */
    void setClient(String user, int capabilities, String database)
    {
        this.user = user;
        this.capabilities = capabilities;
        this.database = database;
    }

    void log(int level, String message)
    {
        logger.log(level, getId(), message);
    }

    public void run()
    {
        try
        {
            if (!handshake.authenticate(this))
            {
                return;
            }
            try
            {
                connection = connector.call();
                if (database != null)
                {
                    String db = database;
                    database = null;
                    CommandResult used = useDatabase(db);
                    if (used instanceof ErrorResult)
                    {
                        used.write(channel);
                        channel.flush();
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                log(1, "The connection could not be opened: " + e);
                new ErrorResult(this, new ErrorInfo(1045, "28000", describe(e))).write(channel);
                channel.flush();
                return;
            }
            new OkResult().write(channel);
            channel.flush();

            while (true)
            {
                byte[] body = channel.readPacket();
                if (body == null || body.length == 0)
                {
                    break;
                }
                ServerCommand command = ServerCommand.parse(body);
                log(2, ServerCommand.nameOf(command.getCode()));
                if (command.getCode() == COM_QUIT)
                {
                    break;
                }
                CommandResult result;
                try
                {
                    result = dispatch(command);
                }
                catch (Exception e)
                {
                    log(1, e.toString());
                    result = new ErrorResult(this, ErrorInfo.ERR_GENERAL.withMessage(describe(e)));
                }
                if (result != null)
                {
                    result.write(channel);
                }
                channel.flush();
            }
        }
        catch (IOException e)
        {
            log(1, "The client connection failed: " + e);
        }
        finally
        {
            close();
        }
    }

    /** Closes the client's statements, the driver's connection and the socket. */
    public void close()
    {
        statements.clear();
        for (PreparedStatementInfo statement : named.values())
        {
            try
            {
                statement.statement.close();
            }
            catch (SQLException ignored)
            {
            }
        }
        named.clear();
        try
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            log(1, "Closing the connection: " + e);
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            log(1, "Closing the socket: " + e);
        }
    }

    private static String describe(Throwable e)
    {
        String message = e.getMessage();
        return message == null || message.length() == 0 ? e.getClass().getSimpleName() : message;
    }

    /** Answers one command; null when the protocol has no answer (STMT_CLOSE, STMT_SEND_LONG_DATA). */
    private CommandResult dispatch(ServerCommand command) throws Exception
    {
        PacketBuffer in = new PacketBuffer(command.getPayload());
        switch (command.getCode())
        {
        case COM_INIT_DB:
            return useDatabase(unquote(in.readRestString().trim()));
        case COM_QUERY:
            return query(in.readRestString());
        case COM_FIELD_LIST:
            return fieldList(in.readNullTerminated());
        case COM_RESET_CONNECTION:
            statements.clear();
            return new OkResult();
        case COM_STMT_PREPARE:
            return prepare(in.readRestString());
        case COM_STMT_EXECUTE:
            return execute(in);
        case COM_STMT_SEND_LONG_DATA:
            try
            {
                new ParamDataAppender(this, channel, statements).appendParameter(BindParam.parse(command));
            }
            catch (Exception e)
            {
                // the protocol gives this command no answer
                log(1, describe(e));
            }
            return null;
        case COM_STMT_CLOSE:
            statements.remove(in.readInt() & 0xffffffffL);
            return null;
        case COM_STMT_RESET:
            PreparedStatementInfo reset = statements.find(in.readInt() & 0xffffffffL);
            if (reset == null)
            {
                return unknownStatement();
            }
            java.util.Arrays.fill(reset.values, null);
            return new OkResult();
        default:
            // COM_PING, COM_SET_OPTION and the other commands without a handler; ERR for the rest
            return new ServerCommandRouter(this, logger).route(command);
        }
    }

    private ErrorResult unknownStatement()
    {
        return new ErrorResult(this, new ErrorInfo(1243, "HY000", "Unknown prepared statement handler given to the command."));
    }

    private static String unquote(String name)
    {
        if (name.length() >= 2 && (name.charAt(0) == '`' || name.charAt(0) == '"' || name.charAt(0) == '\'')
                && name.charAt(name.length() - 1) == name.charAt(0))
        {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    private CommandResult useDatabase(String name) throws SQLException
    {
        ResultSet rs = connection.getMetaData().getSchemas(null, name.replace("_", "\\_").replace("%", "\\%"));
        try
        {
            boolean found = false;
            while (!found && rs.next())
            {
                found = name.equals(rs.getString("TABLE_SCHEM"));
            }
            if (!found)
            {
                return new ErrorResult(this, new ErrorInfo(1049, "42000", "Unknown database '" + name + "'"));
            }
        }
        finally
        {
            rs.close();
        }
        try
        {
            connection.setSchema(name);
        }
        catch (SQLFeatureNotSupportedException e)
        {
            log(2, "The driver keeps no default schema; queries name their dataset.");
        }
        try
        {
            // the driver resolves unqualified table names in its DatasetId (GoogleBigQueryConnection.setConnectionProperty)
            connection.getClass().getMethod("setConnectionProperty", String.class, Object.class).invoke(connection, "DatasetId", name);
        }
        catch (NoSuchMethodException e)
        {
            // another java.sql.Connection: setSchema was its way
        }
        catch (ReflectiveOperationException e)
        {
            throw new SQLException(describe(e.getCause() != null ? e.getCause() : e), e);
        }
        database = name;
        return new OkResult();
    }

    private CommandResult query(String text) throws Exception
    {
        String sql = text.trim();
        while (sql.endsWith(";"))
        {
            sql = sql.substring(0, sql.length() - 1).trim();
        }
        String upper = sql.toUpperCase(Locale.ROOT);
        Matcher m;
        if (upper.startsWith("SET "))
        {
            m = SET_VARIABLE.matcher(sql);
            while (m.find())
            {
                String literal = m.group(2);
                userVariables.put(m.group(1).toLowerCase(Locale.ROOT), literal.equalsIgnoreCase("NULL") ? null
                        : literal.startsWith("'") ? unescape(literal.substring(1, literal.length() - 1)) : literal);
            }
            return new OkResult();
        }
        if ((m = PREPARE.matcher(sql)).matches())
        {
            String statementSql = m.group(2) != null ? unescape(m.group(2)) : userVariables.get(m.group(3).toLowerCase(Locale.ROOT));
            if (statementSql == null)
            {
                return new ErrorResult(this, new ErrorInfo(1064, "42000", "The statement to prepare is NULL."));
            }
            String name = m.group(1).toLowerCase(Locale.ROOT);
            deallocate(name);
            named.put(name, new PreparedStatementInfo(0, statementSql, connection.prepareStatement(statementSql), countParameters(statementSql), 0));
            return new OkResult();
        }
        if ((m = EXECUTE.matcher(sql)).matches())
        {
            return executeNamed(m.group(1).toLowerCase(Locale.ROOT), m.group(2));
        }
        if ((m = DEALLOCATE.matcher(sql)).matches())
        {
            return deallocate(m.group(1).toLowerCase(Locale.ROOT)) ? new OkResult()
                    : new ErrorResult(this, new ErrorInfo(1243, "HY000", "Unknown prepared statement handler (" + m.group(1) + ") given to DEALLOCATE PREPARE"));
        }
        if (upper.equals("COMMIT") || upper.equals("ROLLBACK") || upper.equals("BEGIN")
                || upper.startsWith("START TRANSACTION"))
        {
            return new OkResult();
        }
        if ((m = USE.matcher(sql)).matches())
        {
            return useDatabase(unquote(m.group(1)));
        }
        if ((m = SHOW_DATABASES.matcher(sql)).matches())
        {
            return showDatabases(m.group(1));
        }
        if ((m = SHOW_TABLES.matcher(sql)).matches())
        {
            return showTables(m.group(1) != null, m.group(2) == null ? database : unquote(m.group(2)), m.group(3));
        }
        if (!upper.contains(" FROM ") && (m = SELECT_NO_FROM.matcher(sql)).matches())
        {
            CommandResult variables = selectVariables(m.group(1));
            if (variables != null)
            {
                return variables;
            }
        }
        // any other statement goes to the driver; its errors become ERR packets
        return new ErrorMappingExecutor(new QueryContext(connection), getId(), logger, null).execute(new QueryRequest(sql, null));
    }

    /** The text of a quoted SQL string: '' and backslash escapes undone. */
    private static String unescape(String quoted)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++)
        {
            char c = quoted.charAt(i);
            if ((c == '\\' || c == '\'') && i + 1 < quoted.length())
            {
                c = quoted.charAt(++i);
                text.append(c == 'n' && quoted.charAt(i - 1) == '\\' ? '\n' : c);
            }
            else
            {
                text.append(c);
            }
        }
        return text.toString();
    }

    private boolean deallocate(String name) throws SQLException
    {
        PreparedStatementInfo old = named.remove(name);
        if (old != null)
        {
            old.statement.close();
        }
        return old != null;
    }

    /** EXECUTE name [USING @a, ...]: the user variables bound in order, a text result. */
    private CommandResult executeNamed(String name, String using) throws Exception
    {
        PreparedStatementInfo info = named.get(name);
        if (info == null)
        {
            return new ErrorResult(this, new ErrorInfo(1243, "HY000", "Unknown prepared statement handler (" + name + ") given to EXECUTE"));
        }
        String[] variables = using == null ? new String[0] : using.split("\\s*,\\s*");
        if (variables.length != info.params.length)
        {
            return new ErrorResult(this, new ErrorInfo(1210, "HY000", "Incorrect arguments to EXECUTE"));
        }
        for (int i = 0; i < variables.length; i++)
        {
            String value = userVariables.get(variables[i].trim().substring(1).toLowerCase(Locale.ROOT));
            if (value == null)
            {
                info.statement.setNull(i + 1, Types.VARCHAR);
            }
            else
            {
                info.statement.setString(i + 1, value);
            }
        }
        if (info.statement.execute())
        {
            writeResultSet(channel, info.statement.getResultSet(), false);
            return null;
        }
        return new OkResult(Math.max(0, info.statement.getUpdateCount()), 0);
    }

    private CommandResult showDatabases(String like) throws Exception
    {
        ResultSet rs = connection.getMetaData().getSchemas(null, like);
        List<Object[]> rows = new ArrayList<Object[]>();
        try
        {
            while (rs.next())
            {
                rows.add(new Object[] { rs.getString("TABLE_SCHEM") });
            }
        }
        finally
        {
            rs.close();
        }
        writeTable(null, new String[] { "Database" }, rows);
        return null;
    }

    private CommandResult showTables(boolean full, String schema, String like) throws Exception
    {
        if (schema == null)
        {
            return new ErrorResult(this, new ErrorInfo(1046, "3D000", "No database selected"));
        }
        ResultSet rs = connection.getMetaData().getTables(null, schema, like == null ? "%" : like, null);
        List<Object[]> rows = new ArrayList<Object[]>();
        try
        {
            while (rs.next())
            {
                String type = rs.getString("TABLE_TYPE");
                rows.add(full ? new Object[] { rs.getString("TABLE_NAME"), type != null && type.toUpperCase(Locale.ROOT).contains("VIEW") ? "VIEW" : "BASE TABLE" }
                        : new Object[] { rs.getString("TABLE_NAME") });
            }
        }
        finally
        {
            rs.close();
        }
        String column = "Tables_in_" + schema;
        writeTable(schema, full ? new String[] { column, "Table_type" } : new String[] { column }, rows);
        return null;
    }

    /** Answers SELECT @@var, DATABASE(), USER(), VERSION(), CONNECTION_ID() and literals; null for anything else. */
    private CommandResult selectVariables(String list)
    {
        List<String> items = splitList(list);
        String[] names = new String[items.size()];
        Object[] values = new Object[items.size()];
        boolean asked = false;
        for (int i = 0; i < items.size(); i++)
        {
            Matcher m = ITEM.matcher(items.get(i).trim());
            if (!m.matches())
            {
                return null;
            }
            String expr = m.group(1).trim();
            String lower = expr.toLowerCase(Locale.ROOT).replace(" ", "");
            if (lower.startsWith("@@"))
            {
                String name = lower.substring(2);
                name = name.startsWith("session.") ? name.substring(8) : name.startsWith("global.") ? name.substring(7) : name;
                values[i] = VARIABLES.get(name);
                asked = true;
            }
            else if (lower.startsWith("@"))
            {
                values[i] = userVariables.get(lower.substring(1));
                asked = true;
            }
            else if (lower.equals("database()") || lower.equals("schema()"))
            {
                values[i] = database;
                asked = true;
            }
            else if (lower.equals("user()") || lower.equals("current_user()") || lower.equals("session_user()") || lower.equals("system_user()"))
            {
                values[i] = user + "@localhost";
                asked = true;
            }
            else if (lower.equals("version()"))
            {
                values[i] = SERVER_VERSION;
                asked = true;
            }
            else if (lower.equals("connection_id()"))
            {
                values[i] = String.valueOf(connectionId);
                asked = true;
            }
            else if (expr.length() >= 2 && expr.charAt(0) == '\'' && expr.endsWith("'"))
            {
                values[i] = expr.substring(1, expr.length() - 1);
            }
            else if (expr.matches("-?\\d+(\\.\\d+)?"))
            {
                values[i] = expr;
            }
            else
            {
                return null;
            }
            names[i] = m.group(2) != null ? unquote(m.group(2)) : expr;
        }
        if (!asked)
        {
            return null;
        }
        final String[] columns = names;
        final List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(values);
        return new CommandResult()
        {
            public void write(PacketChannel ignored) throws IOException
            {
                writeTable(null, columns, rows);
            }
        };
    }

    private static List<String> splitList(String list)
    {
        List<String> items = new ArrayList<String>();
        int depth = 0, start = 0;
        char quote = 0;
        for (int i = 0; i < list.length(); i++)
        {
            char c = list.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                {
                    quote = 0;
                }
            }
            else if (c == '\'' || c == '"' || c == '`')
            {
                quote = c;
            }
            else if (c == '(')
            {
                depth++;
            }
            else if (c == ')')
            {
                depth--;
            }
            else if (c == ',' && depth == 0)
            {
                items.add(list.substring(start, i));
                start = i + 1;
            }
        }
        items.add(list.substring(start));
        return items;
    }

    private CommandResult fieldList(String table) throws Exception
    {
        if (database == null)
        {
            return new ErrorResult(this, new ErrorInfo(1046, "3D000", "No database selected"));
        }
        ResultSet rs = connection.getMetaData().getColumns(null, database, table, "%");
        try
        {
            while (rs.next())
            {
                String name = rs.getString("COLUMN_NAME");
                channel.writePacket(columnDefinition(database, table, name, name, rs.getInt("DATA_TYPE"),
                        rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false));
            }
        }
        finally
        {
            rs.close();
        }
        return new StatusResult(new StatusInfo(0, OkResult.STATUS_AUTOCOMMIT), this);
    }

    private CommandResult prepare(String sql) throws Exception
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        int params = countParameters(sql);
        PreparedStatementInfo info = new PreparedStatementInfo(statements.nextId(), sql, ps, params, 0);
        statements.add(info);
        PacketBuffer ok = new PacketBuffer();
        ok.writeByte(0x00);
        ok.writeInt(info.id);
        ok.writeShort(info.columns);
        ok.writeShort(params);
        ok.writeByte(0);
        ok.writeShort(0);
        channel.writePacket(ok.getBytes());
        if (params > 0)
        {
            for (int i = 0; i < params; i++)
            {
                channel.writePacket(columnDefinition(null, null, "?", "?", Types.VARCHAR, 255, 0, true, true));
            }
            writeEof(channel);
        }
        return null;
    }

    /** The ? markers outside quotes and comments. */
    static int countParameters(String sql)
    {
        int count = 0;
        char quote = 0;
        for (int i = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (quote != 0)
            {
                if (c == '\\' && quote != '`')
                {
                    i++;
                }
                else if (c == quote)
                {
                    quote = 0;
                }
            }
            else if (c == '\'' || c == '"' || c == '`')
            {
                quote = c;
            }
            else if (c == '-' && sql.startsWith("--", i) || c == '#')
            {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end;
            }
            else if (c == '/' && sql.startsWith("/*", i))
            {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? sql.length() : end + 1;
            }
            else if (c == '?')
            {
                count++;
            }
        }
        return count;
    }

    private CommandResult execute(PacketBuffer in) throws Exception
    {
        PreparedStatementInfo info = statements.find(in.readInt() & 0xffffffffL);
        if (info == null)
        {
            return unknownStatement();
        }
        in.readByte();
        in.readInt();
        int n = info.params.length;
        PreparedStatement ps = info.statement;
        if (n > 0)
        {
            byte[] nulls = in.readBytes((n + 7) / 8);
            if (in.readByte() == 1)
            {
                for (int i = 0; i < n; i++)
                {
                    info.params[i] = in.readShort();
                }
            }
            for (int i = 0; i < n; i++)
            {
                int type = info.params[i] & 0xff;
                boolean unsigned = (info.params[i] & 0x8000) != 0;
                if (info.values[i] != null)
                {
                    byte[] data = (byte[]) info.values[i];
                    if (type >= 249 && type <= TYPE_BLOB)
                    {
                        ps.setBytes(i + 1, data);
                    }
                    else
                    {
                        ps.setString(i + 1, new String(data, StandardCharsets.UTF_8));
                    }
                }
                else if ((nulls[i / 8] & (1 << (i % 8))) != 0 || type == TYPE_NULL)
                {
                    ps.setNull(i + 1, Types.VARCHAR);
                }
                else
                {
                    bindValue(ps, i + 1, type, unsigned, in);
                }
            }
            java.util.Arrays.fill(info.values, null);
        }
        if (ps.execute())
        {
            writeResultSet(channel, ps.getResultSet(), true);
            return null;
        }
        return new OkResult(Math.max(0, ps.getUpdateCount()), 0);
    }

    /** Reads one parameter value of the binary protocol and binds it. */
    private static void bindValue(PreparedStatement ps, int index, int type, boolean unsigned, PacketBuffer in) throws SQLException
    {
        switch (type)
        {
        case TYPE_TINY:
            byte b = in.readByte();
            ps.setInt(index, unsigned ? b & 0xff : b);
            break;
        case TYPE_SHORT:
        case TYPE_YEAR:
            int s = in.readShort();
            ps.setInt(index, unsigned ? s : (short) s);
            break;
        case TYPE_LONG:
        case TYPE_INT24:
            int l = in.readInt();
            if (unsigned)
            {
                ps.setLong(index, l & 0xffffffffL);
            }
            else
            {
                ps.setInt(index, l);
            }
            break;
        case TYPE_LONGLONG:
            long ll = in.readLong();
            if (unsigned && ll < 0)
            {
                ps.setBigDecimal(index, new BigDecimal(new BigInteger(Long.toUnsignedString(ll))));
            }
            else
            {
                ps.setLong(index, ll);
            }
            break;
        case TYPE_FLOAT:
            ps.setFloat(index, Float.intBitsToFloat(in.readInt()));
            break;
        case TYPE_DOUBLE:
            ps.setDouble(index, Double.longBitsToDouble(in.readLong()));
            break;
        case TYPE_DECIMAL:
        case TYPE_NEWDECIMAL:
            ps.setBigDecimal(index, new BigDecimal(in.readLengthEncodedString()));
            break;
        case TYPE_DATE:
        case TYPE_DATETIME:
        case TYPE_TIMESTAMP:
        {
            int length = in.readByte() & 0xff;
            int year = 0, month = 1, day = 1, hour = 0, minute = 0, second = 0, micros = 0;
            if (length >= 4)
            {
                year = in.readShort();
                month = in.readByte();
                day = in.readByte();
            }
            if (length >= 7)
            {
                hour = in.readByte();
                minute = in.readByte();
                second = in.readByte();
            }
            if (length >= 11)
            {
                micros = in.readInt();
            }
            if (type == TYPE_DATE)
            {
                ps.setDate(index, java.sql.Date.valueOf(java.time.LocalDate.of(year, month, day)));
            }
            else
            {
                ps.setTimestamp(index, java.sql.Timestamp.valueOf(java.time.LocalDateTime.of(year, month, day, hour, minute, second, micros * 1000)));
            }
            break;
        }
        case TYPE_TIME:
        {
            int length = in.readByte() & 0xff;
            int hour = 0, minute = 0, second = 0;
            if (length >= 8)
            {
                boolean negative = in.readByte() != 0;
                int days = in.readInt();
                hour = in.readByte() + days * 24;
                minute = in.readByte();
                second = in.readByte();
                if (length >= 12)
                {
                    in.readInt();
                }
                String time = (negative ? "-" : "") + hour + ":" + minute + ":" + second;
                ps.setString(index, time);
                break;
            }
            ps.setString(index, "0:0:0");
            break;
        }
        default:
            byte[] data = in.readLengthEncodedBytes();
            if (type >= 249 && type <= TYPE_BLOB)
            {
                ps.setBytes(index, data);
            }
            else
            {
                ps.setString(index, new String(data, StandardCharsets.UTF_8));
            }
            break;
        }
    }

    private static void writeEof(PacketChannel channel) throws IOException
    {
        new StatusResult(new StatusInfo(0, OkResult.STATUS_AUTOCOMMIT), channel).write(channel);
    }

    /** A text result set of string columns (metadata answers). */
    private void writeTable(String schema, String[] columns, List<Object[]> rows) throws IOException
    {
        PacketBuffer count = new PacketBuffer();
        count.writeLengthEncoded(columns.length);
        channel.writePacket(count.getBytes());
        for (String column : columns)
        {
            channel.writePacket(columnDefinition(schema, null, column, column, Types.VARCHAR, 255, 0, true, false));
        }
        writeEof(channel);
        for (Object[] row : rows)
        {
            PacketBuffer body = new PacketBuffer();
            for (Object value : row)
            {
                body.writeLengthEncodedString(value == null ? null : value.toString());
            }
            channel.writePacket(body.getBytes());
        }
        writeEof(channel);
    }

    private static boolean isBinary(int sqlType)
    {
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB;
    }

    /**
     * A column definition (protocol 4.1). In binary result sets every column is sent as a
     * length-encoded string (VAR_STRING, or BLOB for binary data), which the binary protocol allows.
     */
    static byte[] columnDefinition(String schema, String table, String name, String orgName, int sqlType, int size,
            int scale, boolean nullable, boolean binaryRows)
    {
        int type;
        int flags = nullable ? 0 : FLAG_NOT_NULL;
        boolean numeric = true;
        switch (sqlType)
        {
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.TINYINT:
            type = TYPE_TINY;
            break;
        case Types.SMALLINT:
            type = TYPE_SHORT;
            break;
        case Types.INTEGER:
            type = TYPE_LONG;
            break;
        case Types.BIGINT:
            type = TYPE_LONGLONG;
            break;
        case Types.REAL:
            type = TYPE_FLOAT;
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            type = TYPE_DOUBLE;
            scale = 31;
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            type = TYPE_NEWDECIMAL;
            break;
        case Types.DATE:
            type = TYPE_DATE;
            numeric = false;
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            type = TYPE_TIME;
            numeric = false;
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            type = TYPE_DATETIME;
            numeric = false;
            break;
        default:
            type = isBinary(sqlType) ? TYPE_BLOB : TYPE_VAR_STRING;
            numeric = false;
            scale = 0;
            break;
        }
        boolean binary = isBinary(sqlType);
        if (binaryRows)
        {
            type = binary ? TYPE_BLOB : TYPE_VAR_STRING;
            numeric = false;
        }
        if (numeric)
        {
            flags |= FLAG_NUM | FLAG_BINARY;
        }
        if (binary)
        {
            flags |= FLAG_BINARY;
        }
        long length = size <= 0 ? 255 : size;
        if (!numeric && !binary)
        {
            length = Math.min(length * 3, 0xffffffffL);
        }
        PacketBuffer def = new PacketBuffer();
        def.writeLengthEncodedString("def");
        def.writeLengthEncodedString(schema == null ? "" : schema);
        def.writeLengthEncodedString(table == null ? "" : table);
        def.writeLengthEncodedString(table == null ? "" : table);
        def.writeLengthEncodedString(name == null ? "" : name);
        def.writeLengthEncodedString(orgName == null ? "" : orgName);
        def.writeLengthEncoded(0x0c);
        def.writeShort(numeric || binary ? CHARSET_BINARY : HandshakeHandler.CHARSET_UTF8);
        def.writeInt((int) length);
        def.writeByte(type);
        def.writeShort(flags);
        def.writeByte(Math.max(0, Math.min(scale, 31)));
        def.writeShort(0);
        return def.getBytes();
    }

    /** Writes a driver result set: text rows, or binary rows for a prepared statement. */
    static void writeResultSet(PacketChannel channel, ResultSet rs, boolean binaryRows) throws IOException, SQLException
    {
        try
        {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] types = new int[n];
            PacketBuffer count = new PacketBuffer();
            count.writeLengthEncoded(n);
            channel.writePacket(count.getBytes());
            for (int i = 1; i <= n; i++)
            {
                types[i - 1] = md.getColumnType(i);
                channel.writePacket(columnDefinition(md.getSchemaName(i), md.getTableName(i), md.getColumnLabel(i),
                        md.getColumnName(i), types[i - 1], md.getColumnDisplaySize(i), md.getScale(i),
                        md.isNullable(i) != ResultSetMetaData.columnNoNulls, binaryRows));
            }
            writeEof(channel);
            try
            {
                while (rs.next())
                {
                    PacketBuffer row = new PacketBuffer();
                    byte[][] values = new byte[n][];
                    for (int i = 0; i < n; i++)
                    {
                        values[i] = value(rs, i + 1, types[i]);
                    }
                    if (binaryRows)
                    {
                        row.writeByte(0x00);
                        byte[] nulls = new byte[(n + 7 + 2) / 8];
                        for (int i = 0; i < n; i++)
                        {
                            if (values[i] == null)
                            {
                                nulls[(i + 2) / 8] |= (byte) (1 << ((i + 2) % 8));
                            }
                        }
                        row.writeBytes(nulls);
                        for (int i = 0; i < n; i++)
                        {
                            if (values[i] != null)
                            {
                                row.writeLengthEncodedBytes(values[i]);
                            }
                        }
                    }
                    else
                    {
                        for (int i = 0; i < n; i++)
                        {
                            if (values[i] == null)
                            {
                                row.writeByte(PacketBuffer.NULL_MARKER);
                            }
                            else
                            {
                                row.writeLengthEncodedBytes(values[i]);
                            }
                        }
                    }
                    channel.writePacket(row.getBytes());
                }
            }
            catch (SQLException e)
            {
                // an ERR packet may stand in place of a row
                new ErrorResult(channel, ErrorInfo.ERR_GENERAL.withMessage(describe(e))).write(channel);
                return;
            }
            writeEof(channel);
        }
        finally
        {
            rs.close();
        }
    }

    /** A column value as the text protocol writes it; null for SQL NULL. */
    private static byte[] value(ResultSet rs, int index, int sqlType) throws SQLException
    {
        if (isBinary(sqlType))
        {
            return rs.getBytes(index);
        }
        String text;
        switch (sqlType)
        {
        case Types.BIT:
        case Types.BOOLEAN:
            boolean flag = rs.getBoolean(index);
            text = rs.wasNull() ? null : flag ? "1" : "0";
            break;
        case Types.TIMESTAMP:
            java.sql.Timestamp ts = rs.getTimestamp(index);
            text = ts == null ? null : ts.toString();
            if (text != null && text.endsWith(".0"))
            {
                text = text.substring(0, text.length() - 2);
            }
            break;
        default:
            text = rs.getString(index);
            break;
        }
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
